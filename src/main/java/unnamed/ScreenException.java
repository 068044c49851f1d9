package unnamed;

public class ScreenException extends RuntimeException {

    public ScreenException(String message) {
        super(message);
    }
}
