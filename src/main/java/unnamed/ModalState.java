package unnamed;

/**
 * Marks a screen set that a server state packet does not replace while both the current and the
 * new set are modal and an order is in game mode 6.
 */
public interface ModalState {
}
