/*
 * Keeps a TCP connection through MIDP SocketConnection, shared through getInstance, reading framed
 * packets on a background thread and writing them on demand. A connection opens synchronously in
 * connect, or through connectAsync, which starts a SocketOpener tagged with a timestamp id;
 * onConnected installs an opened socket only if its id is the current one. The reader thread in
 * run sleeps on readLock while finished, and otherwise reads packets into the inherited queue and
 * wakes RequestQueue. Old sockets and streams are not closed on the spot: release parks them in
 * pendingQueue, and flushPending closes them before the next connection.
 */
package unnamed;

import FenmeTor.TerminalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient extends ServerConnection {
	private Object readLock;
	private Object connectLock;
	private SocketOpener connectThread;
	private SocketConnection socket;
	private InputStream input;
	private OutputStream output;
	/**
	 * Sessions released but not yet closed; guarded by queueLock and emptied by flushPending as
	 * closes succeed.
	 */
	private Vector pendingQueue;
	private Object queueLock;
	private static SocketClient instance;
	/**
	 * Timestamp of the latest connectAsync, used to tell the current attempt from older ones.
	 */
	long connectionId;
	public static ErrorListener listener;

	public SocketClient() {
		this.readLock = new Object();
		this.connectLock = new Object();
		this.pendingQueue = new Vector();
		this.queueLock = new Object();
		// Starts finished, so a reader thread idles until a connection opens.
		this.setFinished(true);
	}

	public static SocketClient getInstance() {
		if (SocketClient.instance == null) {
			SocketClient.instance = new SocketClient();
		}
		return SocketClient.instance;
	}

	final void onConnected(final SocketConnection socket, final long attemptId) {
		// A socket from an older attempt is parked for later closing. Example: with attempts at
		// 1000 and 2000 ms, the 1000 socket arriving late meets 2000 > 1000 and is queued, never
		// installed.
		if (attemptId != this.connectionId) {
			if (this.connectionId > attemptId) {
				synchronized (this.queueLock) {
					this.pendingQueue.addElement(new SocketSession(socket, null, null));
				}
			}
			return;
		}
		try {
			synchronized (this.connectLock) {
				try {
					this.flushPending();
				} catch (Exception ignored) {
				}
				this.close();
			}
			// running stays false until the streams are open and the reader exists; if any step
			// throws, the finally block releases the half-open connection.
			this.running = false;
			this.socket = socket;
			this.setFinished(false);
			this.input = socket.openInputStream();
			this.output = socket.openOutputStream();
			// One reader thread serves every connection, and run clears thread when it exits, so a
			// later connection starts another.
			if (this.thread == null) {
				(this.thread = new Thread(this)).start();
			}
			this.running = true;
			// Wakes the reader from its wait on readLock.
			this.onFinished();
		} catch (ConnectionNotFoundException ex2) {
			// Open failures map to TerminalException codes 221, 222, 220 and 218, the same as in
			// connect.
			TerminalException.handle(new TerminalException(221, 0));
		} catch (IllegalArgumentException ex3) {
			TerminalException.handle(new TerminalException(222, 0));
		} catch (IOException ex4) {
			TerminalException.handle(new TerminalException(220, 0));
		} catch (SecurityException ex5) {
			TerminalException.handle(new TerminalException(218, 0));
		} finally {
			if (!this.running) {
				this.release();
			}
		}
	}

	public final void connectAsync(final String host, final ErrorListener listener) {
		SocketClient.listener = listener;
		// The new id makes any socket still coming from an earlier attempt stale.
		this.connectionId = System.currentTimeMillis();
		synchronized (this.connectLock) {
			try {
				this.flushPending();
			} catch (Exception ignored) {
			}
			this.close();
		}
		if (this.connectThread != null) {
			this.connectThread.interrupt();
			this.connectThread = null;
			System.gc();
		}
		(this.connectThread = new SocketOpener(this, host, this.connectionId))
				.start();
	}

	/**
	 * Synchronous variant. Failures are thrown as TerminalException through rethrow.
	 */
	public final void connect(final String host) {
		try {
			try {
				synchronized (this.connectLock) {
					try {
						this.flushPending();
					} catch (Exception ignored) {
					}
					this.close();
				}
				this.running = false;
				// Read and write, with timeout exceptions requested.
				this.socket = (SocketConnection) Connector.open("socket://" + host, Connector.READ_WRITE, true);
				this.setFinished(false);
				this.input = this.socket.openInputStream();
				this.output = this.socket.openOutputStream();
				if (this.thread == null) {
					(this.thread = new Thread(this)).start();
				}
				this.running = true;
				this.onFinished();
			} catch (ConnectionNotFoundException ex3) {
				throw new TerminalException(221, 0);
			} catch (IllegalArgumentException ex4) {
				throw new TerminalException(222, 0);
			} catch (IOException ex5) {
				throw new TerminalException(220, 0);
			} catch (SecurityException ex6) {
				throw new TerminalException(218, 0);
			} finally {
				if (!this.running) {
					this.release();
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public final synchronized boolean send(final Packet packet) {
		try {
			TerminalException ex;
			// With no open output stream, error 223/0 is thrown instead of writing.
			if (this.output == null) {
				(ex = new TerminalException(223, 0)).clearNotify(false);
				throw ex;
			}
			synchronized (this.output) {
				try {
					byte[] bytes;
					bytes = packet.toBytes();
					this.output.write(bytes);
					this.output.flush();
					return true;
				} catch (IOException ex2) {
					// A write failure stops the connection through pauseWorker, keeping the paused
					// flag as it was (as TerminalException.handle does). Error 220/3 is thrown only if
					// the connection was not already finished; otherwise false is returned.
					this.running = false;
					boolean finished = this.isFinished();
					boolean paused = RequestQueue.isPaused();
					RequestQueue.pauseWorker();
					RequestQueue.setPaused(paused);
					if (!finished)
						throw new TerminalException(220, 3);
					return false;
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	protected final void onFinished() {
		synchronized (this.readLock) {
			this.readLock.notify();
		}
	}

	public final void run() {
		boolean errorReported = false;
		try {
			byte[] header = new byte[5];
			int read = 0;
			synchronized (this) {
				queue = new Vector();
			}
			while (true) {
				// While finished, the reader waits on readLock for up to 5 seconds at a time;
				// onFinished cuts the wait short.
				if (this.isFinished()) {
					try {
						synchronized (this.readLock) {
							this.readLock.wait(5000L);
						}
						continue;
					} catch (InterruptedException ex6) {
						continue;
					}
				}
				// The local copy lets the handlers below tell whether the connection was replaced
				// while reading.
				final InputStream input = this.input;
				boolean ended = false;
				try {
					while (true) {
						if (this.isFinished()) {
							break;
						}
						// Closes the connection once RequestQueue reports no recent activity.
						if (!RequestQueue.isRecentlyActive()) {
							this.close();
							break;
						}
						// Polls every 500 ms rather than blocking, so the finished and activity
						// checks run between reads.
						if (input.available() == 0) {
							try {
								Thread.sleep(500L);
								continue;
							} catch (InterruptedException ex6) {
							}
						}
						read = input.read(header, 0, 1);
						// a single 0x01 byte carries no packet
						if (header[0] == 1 && read == 1) {
							continue;
						}
						if (read == -1) {
							break;
						}
						int offset = 1;
						// Fills the remaining four header bytes, since a read may return fewer
						// than asked.
						while ((read = input.read(header, offset, header.length - offset)) != -1) {
							if ((offset += read) >= header.length) {
								break;
							}
						}
						if (read == -1) {
							break;
						}
						// Byte 0 must be 42; anything else raises error 231, which ends reading on
						// this stream.
						if (BinaryUtils.readByte(header, 0) != 42) {
							throw new TerminalException(231, 0);
						}
						byte[] packet;
						// The unsigned short at offset 1 is the full packet length, header
						// included: a length of 12 reads a 7-byte body, while 5 or less yields a
						// header-only packet.
						if (BinaryUtils.readUnsignedShort(header, 1) > 5) {
							byte[] body = new byte[BinaryUtils.readUnsignedShort(header, 1) - 5];
							int bodyOffset = 0;
							while ((read = input.read(body, bodyOffset,
									body.length - bodyOffset)) != -1) {
								if ((bodyOffset += read) >= body.length) {
									break;
								}
							}
							if (read == -1) {
								break;
							}
							packet = new byte[header.length + body.length];
							System.arraycopy(header, 0, packet, 0, header.length);
							System.arraycopy(body, 0, packet, header.length, body.length);
						} else {
							packet = new byte[header.length];
							System.arraycopy(header, 0, packet, 0, header.length);
						}
						synchronized (this.queue) {
							this.queue.addElement(packet);
						}
						// Each queued packet wakes whatever waits on RequestQueue's wake lock.
						synchronized (RequestQueue.getWakeLock()) {
							RequestQueue.getWakeLock().notify();
						}
					}
				} catch (NullPointerException ex2) {
				} catch (TerminalException ex3) {
					TerminalException.handle(ex3);
					errorReported = true;
				} catch (IOException ex) {
					// Reported only if the stream was neither finished nor replaced, so a
					// deliberate close stays silent.
					if (!this.isFinished() && input == this.input) {
						TerminalException error;
						(error = new TerminalException(220, 1)).clearNotify(false);
						TerminalException.handle(error);
						errorReported = true;
					}
				} finally {
					// Releases only its own stream, so a connection installed meanwhile is left
					// intact. The end of that stream counts only if it was not finished before.
					if (input == this.input) {
						ended = read == -1 && !this.isFinished();
						this.running = false;
						this.release();
					}
				}
				// errorReported is never reset, so the end of the current stream is reported as 220/4
				// at most once per reader thread.
				if (ended && !errorReported) {
					TerminalException.handle(new TerminalException(220, 4));
					errorReported = true;
				}
			}
		} finally {
			this.thread = null;
		}
	}

	/**
	 * Marks the connection finished and parks the current socket and streams; nothing is closed
	 * here.
	 */
	private void release() {
		this.setFinished(true);
		synchronized (this.queueLock) {
			this.pendingQueue.addElement(new SocketSession(this.socket, this.input, this.output));
		}
		this.running = false;
	}

	public final void close() {
		synchronized (this.connectLock) {
			this.release();
			// References are dropped once parked; flushPending closes them later.
			this.input = null;
			this.output = null;
			this.socket = null;
		}
	}

	private void flushPending() {
		synchronized (this.queueLock) {
			// Walks backwards so removals do not shift unvisited entries; a session whose close
			// throws stays queued for a later pass.
			for (int i = this.pendingQueue.size() - 1; i >= 0; --i) {
				try {
					((SocketSession) this.pendingQueue.elementAt(i)).closeStreams();
					this.pendingQueue.removeElementAt(i);
				} catch (Exception ignored) {
				}
			}
		}
	}

	public final void onStop() {
		synchronized (this.queueLock) {
			for (int i = this.pendingQueue.size() - 1; i >= 0; --i) {
				// Stale sessions are dropped from the queue without closeStreams being called.
				if (((SocketSession) this.pendingQueue.elementAt(i)).isStale()) {
					this.pendingQueue.removeElementAt(i);
				}
			}
		}
	}

	// rethrows a checked exception from a method that does not declare it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
