/*
 * Subclasses supply close and may override send, run, onStop and onFinished. takeNext removes the
 * oldest queued frame and decodes it with FareRecord.parse.
 */
package unnamed;

import java.util.Vector;

/**
 * Base for the server connection, which queues the frames it reads. The finished flag has its
 * own lock, separate from the monitor that isRunning and size use.
 */
public abstract class ServerConnection implements Runnable {
    private Object lock = new Object();
    private volatile boolean finished;
    protected volatile boolean running = false;
    protected Thread thread;
    protected Vector queue;

    /**
     * onFinished runs only when the flag is set to true, and it runs while the lock is held.
     */
    final void setFinished(boolean finished) {
        synchronized (this.lock) {
            this.finished = finished;
            if (this.finished) {
                this.onFinished();
            }

        }
    }

    protected void onFinished() {
    }

    public final boolean isFinished() {
        synchronized (this.lock) {
            return this.finished;
        }
    }

    public abstract void close();

    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized int size() {
        return this.queue == null ? 0 : this.queue.size();
    }

    /**
     * Locks on the queue itself rather than on this. Unlike size, it needs queue to be non-null.
     * Returns null when nothing is queued.
     */
    public final Packet takeNext() throws FenmeTor.TerminalException {
        byte[] data;
        synchronized (this.queue) {
            if (this.queue.size() == 0) {
                return null;
            }

            data = (byte[]) this.queue.elementAt(0);
            this.queue.removeElementAt(0);
        }

        return FareRecord.parse(data);
    }

    public boolean send(Packet packet) {
        return true;
    }

    public void run() {
    }

    public void onStop() {
    }
}
