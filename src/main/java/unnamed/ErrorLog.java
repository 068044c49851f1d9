package unnamed;

/**
 * Static logger: errors are printed with their stack trace and the program goes on.
 */
public final class ErrorLog {

    public static void reportError(String message, Throwable t) {
        System.err.println(message);
        if (t != null) t.printStackTrace();
    }

    public static void logException(Throwable t) {
        reportError(String.valueOf(t.getMessage()), t);
    }

    public static void handleException(Throwable t) {
        logException(t);
    }
}
