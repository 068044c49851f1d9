package unnamed;

/**
 * A server-built state that holds one root screen (handler) and its title text. The packet-32
 * subtype that builds the state is its type.
 */
public abstract class AbstractRequest extends ScreenState {
    protected Screen handler;
    protected String text;

    protected AbstractRequest(byte type) {
        this.type = type;
    }

    protected void build() {
    }
}
