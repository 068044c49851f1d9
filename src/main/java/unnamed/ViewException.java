package unnamed;

public class ViewException extends RuntimeException {

    public ViewException(String message) {
        super(message);
    }
}
