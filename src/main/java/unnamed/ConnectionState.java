package unnamed;

/**
 * Base of the GPS receiver links registered with EventRouter. state is 0 while a stream is open
 * and 2 once the link is stopped.
 */
public abstract class ConnectionState {
    static int state = 2;

    public static boolean isConnected() {
        return state == 0;
    }

    abstract void setUrl(Listener listener, String url);

    abstract void onStart();

    abstract void onReset();
}
