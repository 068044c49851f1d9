package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Vector;

public class ItemList2 {

	public int id;

	public String name;

	public int level;

	public Vector entries;

	/**
	 * This constructor leaves entries null, so findItem, addItem and removeItem fail until entries
	 * is set.
	 */
	public ItemList2() {
	}

	public ItemList2(int id) {
		this.id = id;
		this.entries = new Vector();
		this.name = "";
	}

	public RecordEntry findItem(int targetId) {
		Enumeration enumeration = this.entries.elements();
		while (enumeration.hasMoreElements()) {
			RecordEntry entry = (RecordEntry) enumeration.nextElement();
			if (entry.id == targetId) {
				return entry;
			}
		}
		return null;
	}

	public RecordEntry addItem(int id, String title, byte kind, int firstValue, int secondValue, String data) {
		RecordEntry newEntry = new RecordEntry(id, kind, title, firstValue, secondValue, data);
		// Matching rests on RecordEntry equality. An equal entry is removed first, so the new one
		// ends up last.
		if (this.entries.contains(newEntry)) {
			this.entries.removeElement(newEntry);
		}
		this.entries.addElement(newEntry);
		return newEntry;
	}

	public void removeItem(int id) {
		// A probe entry carrying only the id. Whether it matches depends on RecordEntry equality.
		RecordEntry itemToRemove = new RecordEntry(id, (byte)0, "", (int)0, (int)0, "");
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
