package unnamed;

/**
 * Told when a requested table row, or a table with its id, arrives in TableCache.
 */
public interface TableListener {
	void rowReceived(TableRow row);

	void tableReceived(short tableId, ServerTable table);
}
