package unnamed;

/**
 * Marks the object that routes GPS connection events.
 */
public interface Listener {
}
