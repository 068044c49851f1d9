package unnamed;

/**
 * The request queue's handler object, created when its worker starts.
 */
final class ResponseHandler {
}
