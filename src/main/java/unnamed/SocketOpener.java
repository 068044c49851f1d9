/*
 * Opens a read-write socket with timeouts on its own thread and hands the connection and attempt
 * id to the SocketClient. A failure is mapped to a TerminalException code, but only while the id
 * still matches the client's current connectionId.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketOpener extends Thread {

	private SocketConnection conn;
	private String host;
	private SocketClient parent;
	private long id;

	public SocketOpener(SocketClient parent, String host, long id) {
		this.parent = parent;
		this.host = host;
		this.id = id;
		conn = null;
		System.gc();
	}


	public final void run() {
		try {
			// socket://host[:port]
			conn = (SocketConnection) Connector.open("socket://" + host, Connector.READ_WRITE, true);
			parent.onConnected(conn, id);
		} catch (Throwable t) {
			// only failures of the current connection attempt are reported
			if (id == parent.connectionId) {
				try {
					// ConnectionNotFoundException extends IOException, so it must be tested first
					// or it would map to 220. Throwables of other types match no branch and go
					// unreported.
					if (t instanceof ConnectionNotFoundException) {
						throw new FenmeTor.TerminalException(221, 0);
					}
					if (t instanceof IllegalArgumentException) {
						throw new FenmeTor.TerminalException(222, 0);
					}
					if (t instanceof IOException) {
						throw new FenmeTor.TerminalException(220, 0);
					}
					if (t instanceof SecurityException) {
						throw new FenmeTor.TerminalException(218, 0);
					}
				} catch (FenmeTor.TerminalException err) {
					// A set listener takes the error instead of the default report.
					if (SocketClient.listener != null) {
						SocketClient.listener.onError(err);
						return;
					}
					FenmeTor.TerminalException.handle(err);
				}
			}
		}
	}	
}
