package unnamed;

/**
 * Told once when a screen closes.
 */
public interface ScreenHandler {

    void handle(HostedScreen closed);
}
