package unnamed;

public class FareException extends RuntimeException {

    public FareException(String message) {
        super(message);
    }
}
