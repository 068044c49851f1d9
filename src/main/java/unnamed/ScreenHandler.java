package unnamed;

/**
 * Told once when a screen closes.
 */
public interface ScreenHandler {

    void handle(BaseScreen2 closed);
}
