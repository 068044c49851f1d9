/*
 * Reads text from a serial connection on a background thread and hands each '$'-delimited chunk to
 * GpsReceiver. onStart starts the reading thread, setUrl picks the connection for the next open,
 * and onReset stops the loop, with running and url shared under lock. The inherited state field is
 * 0 while the stream is open and 2 after a reset or when the thread ends.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

public class CommReader extends ConnectionState
        implements Runnable
{
    private boolean running = false;
    private Object lock = new Object();
    private String url = "";

    private String getUrl() {
        synchronized (lock) {
            return url;
        }
    }

    private boolean isRunning() {
        synchronized (lock){
            return running;
        }
    }

    public CommReader() {
        // Registers this reader with the EventRouter singleton under key 2.
        EventRouter.getInstance().register(2, this);
    }

    /**
     * Stores the connection URL used by the next open in run.
     */
    final void setUrl(Listener l, String url)
    {
        synchronized (lock) {
            this.url = url;
        }
    }

    final void onStart() {
        synchronized (lock){
            // Starts a thread only when running is false; a call while it is true does nothing.
            if (!running){
                running = true;
                new Thread(this).start();
            }
        }
    }

    final void onReset()
    {
        synchronized (lock) {
            running = false;
            state = 2;
        }
    }

    public void run() {
        CommConnection conn = null;
        InputStream input = null;
        try {
            // Reaching end of stream leaves running set, so the loop closes the connection and
            // opens it again.
            // Any exception calls onReset, which ends the loop.
            while(isRunning()) {
                try {
                    // Holding lock across Connector.open makes setUrl, onStart and onReset wait
                    // until the open returns.
                    synchronized (lock)
                    {
                        conn = (CommConnection)Connector.open(getUrl());
                    }
                    input = conn.openInputStream();
                    state = 0;

                    StringBuffer sb = new StringBuffer("");

                    while (true) {
                        int ich;
                        char ch = (char)(ich = input.read());
                        // Each '$' flushes the text gathered since the previous one, so with input
                        // "$A$B" the second '$' enqueues "$A". The leading '$' flushes nothing
                        // because the buffer is empty, and text after the last '$' is dropped when
                        // the stream ends.
                        if (ch == '$') {
                            if (sb.toString().length() > 0)
                                GpsReceiver.getInstance().enqueue(sb.toString());
                            sb.setLength(0);
                        }
                        sb.append(ch);
                        if ((ich == -1) || (!running)) break;

                    }
                    input.close();
                    conn.close();
                }
                catch (IllegalArgumentException e) {
                    onReset();
                    TrackingControl.idle = true;
                }
                catch (Exception e) {
                    onReset();
                    TrackingControl.idle = true;
                }
            }
        }
        finally {
            try {
                if (input != null)
                    input.close();
            }
            catch (Exception ignored) {
            }
            try {
                if (conn != null)
                    conn.close();
            }
            catch (Exception ignored) {
            }
        }
        state = 2;
    }
}
