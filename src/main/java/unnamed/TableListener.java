package unnamed;

/**
 * Receives decoded messages, and events with their event code and item list.
 */
public interface TableListener {
	void handleMessage(TableRow message);

	void handleEvent(short eventCode, ServerTable items);
}
