package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Vector;

public class ServerTable {

	public int id;

	public String name;

	public int level;

	public Vector entries;

	/**
	 * This constructor leaves entries null, so findItem, addItem and removeItem fail until entries
	 * is set.
	 */
	public ServerTable() {
	}

	public ServerTable(int id) {
		this.id = id;
		this.entries = new Vector();
		this.name = "";
	}

	public TableRow findItem(int targetId) {
		Enumeration enumeration = this.entries.elements();
		while (enumeration.hasMoreElements()) {
			TableRow entry = (TableRow) enumeration.nextElement();
			if (entry.id == targetId) {
				return entry;
			}
		}
		return null;
	}

	public TableRow addItem(int id, String title, byte kind, int rank, int size, String url) {
		TableRow newEntry = new TableRow(id, kind, title, rank, size, url);
		// Matching rests on TableRow equality. An equal entry is removed first, so the new one
		// ends up last.
		if (this.entries.contains(newEntry)) {
			this.entries.removeElement(newEntry);
		}
		this.entries.addElement(newEntry);
		return newEntry;
	}

	public void removeItem(int id) {
		// A probe entry carrying only the id. Whether it matches depends on TableRow equality.
		TableRow itemToRemove = new TableRow(id, (byte)0, "", 0, 0, "");
		if (this.entries.contains(itemToRemove)) {
			this.entries.removeElement(itemToRemove);
		}
	}

	/**
	 * Возвращает текущий хост, если он типа 2, иначе создаёт новый.
	 */
	public static ScreenState getOrCreateHost(FenmeTorMidlet app) {
		StateManager stateManager = app.getStateManager();
		ScreenState current;
		// With no current screen, or one not of type 2, a new StartState is returned. It is not
		// registered with the state manager here.
		if ((current = stateManager.getCurrentState()) == null || current.getType() != 2) {
			return (ScreenState) new StartState();
		}
		return (ScreenState) (StartState) current;
	}
}
