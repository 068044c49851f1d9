package unnamed;

/**
 * A server-built state that holds one root screen (handler) and its title text. The packet-32
 * subtype that builds the state is its type. Subclasses give the logoff step for their list and the
 * text shown when a request cannot be answered.
 */
public abstract class AbstractRequest extends ScreenBase {
    protected Screen handler;
    protected String text;

    protected AbstractRequest(byte type) {
        this.type = type;
    }

    /** Sends the logoff for the given list id. */
    abstract void onRetry(int value);

    /** The text shown when the state cannot go on. */
    abstract String pushInitialScreen();

    protected void build() {
    }
}
