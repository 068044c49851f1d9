package unnamed;

/**
 * A server-built state that holds one root screen (root) and its title text. The packet-32
 * subtype that builds the state is its type.
 */
public abstract class ServerState extends ScreenState {
    protected Screen root;
    protected String text;

    protected ServerState(byte type) {
        this.type = type;
    }

    protected void build() {
    }
}
