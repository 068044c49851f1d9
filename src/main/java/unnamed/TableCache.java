/*
 * Caches server tables and their rows in a static Hashtable keyed by table id and persists them to
 * the "tables" record store. A lookup that hits calls its listener at once. A miss registers the
 * listener and queues a TableRequest, and storeRow or notifyListeners deliver the answer later.
 * ensureLoaded fills the cache from storage on first use, and most operations run under one shared
 * lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TableCache {

	/**
	 * Null until first loaded; maps Integer table id to ServerTable.
	 */
	private static Hashtable tables = null;
	private static Object lock = new Object();	
	/**
	 * Table id to a Vector of listeners waiting for a whole table; nothing here removes entries,
	 * so notifyListeners reaches every listener ever added for that id.
	 */
	private static Hashtable listeners = new Hashtable();	
	/**
	 * Table id to a Hashtable of item id to a Vector of listeners waiting for one row; storeRow
	 * drops an item's entry once it has notified it.
	 */
	private static Hashtable pendingListeners = new Hashtable();	
	
	private static void ensureLoaded() {
		synchronized(lock) {
			// Checked under the lock so only the first caller loads.
			if (tables == null) {
				tables = new Hashtable();
				load();
			}
		}
	}
	
	/**
	 * Reads records in save's layout: three ints, a byte, two ints, then three UTF strings. A row
	 * must follow its table's header. Any exception ends loading silently and keeps what was read
	 * so far.
	 */
	private static void load() {
		synchronized(lock) {
			try {
				// Reset here too, so a direct call from hasTable also starts from an empty map.
				tables = new Hashtable();
				DataInputStream ds;
				// A missing store leaves the cache empty.
				if ((ds = BinaryUtils.readRecordStore("tables", null)) == null) return;
				while (ds.available() > 0) {
					Integer id = new Integer(ds.readInt());
					Integer level = new Integer(ds.readInt());
					Integer itemid = new Integer(ds.readInt());
					byte kind = ds.readByte();
					Integer rank = new Integer(ds.readInt());
					Integer icon = new Integer(ds.readInt());
					String title = ds.readUTF();
					String image = ds.readUTF();
					String url = ds.readUTF();
					url += "";
					// a header record (no item fields) starts a new table
					if (!tables.containsKey(id) && id.intValue() > 0 && itemid.intValue() == 0 && kind == 0 &&
							 rank.intValue() == 0 && title.equals("")) {
						ServerTable list = new ServerTable(id.intValue());
						list.level = level.intValue();
						// A header keeps the table name in the image slot.
						list.name = image;
						tables.put(id, list);
					} else {
						ServerTable list = (ServerTable)tables.get(id);
						// Rows are rebuilt with an empty url, whatever url was stored.
						TableRow item = new TableRow(itemid.intValue(), kind, title, rank.intValue(), icon.intValue(), "");
						// If an equal row is already held, it is replaced and the new one goes to
						// the end.
						if (list.entries.contains(item)) {
							list.entries.removeElement(item);
						}
						list.entries.addElement(item);
					}
					
				}
			} catch (Exception ex) {
			} 
		}
	}
	
	/**
	 * Writes each table as a header record with zeroed item fields, followed by one record per
	 * row. Any exception abandons the write silently.
	 */
	public final static void save() {
		synchronized(lock) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(baos);
				for (Enumeration e = tables.keys(); e.hasMoreElements();) {
					Integer k = (Integer)e.nextElement();
					ServerTable t = (ServerTable)tables.get(k);
					os.writeInt(t.id); //0
					os.writeInt(t.level); //1
					os.writeInt(0); //2
					os.writeByte(0); //3
					os.writeInt(0); //4 rank
					os.writeInt(0); //5 icon
					os.writeUTF(""); //6
					os.writeUTF(t.name); //7
					os.writeUTF(""); //8
					for (Enumeration f = t.entries.elements(); f.hasMoreElements();) {
						TableRow p = (TableRow)f.nextElement();
						os.writeInt(t.id); //0
						os.writeInt(t.level); //1
						os.writeInt(p.id); //2
						os.writeByte(p.kind); //3
						os.writeInt(p.rank); //4
						// Slot 5, which load reads back as icon, holds the row's size.
						os.writeInt(p.size.intValue()); //5
						os.writeUTF(p.title); //6
						os.writeUTF(""); //7
						os.writeUTF(p.url); //8
					}
	
				}
				BinaryUtils.writeRecordStore(baos.toByteArray(), "tables", null);
			} catch (Exception ex) {
			}
		}
	}
	
	public final static ServerTable getTable(int id, TableListener listener) {
		// verify is false, so any cached table matches whatever its level.
		return fetchTable(id, 0, listener, false);
	}
	
	public final static boolean hasTable(int id) {
		// Loads from storage only; this check never queues a network request.
		if (tables == null) load();		
		if (tables == null) return false;
		return tables.containsKey(new Integer(id));
	}
	
	/**
	 * With verify set, a cached table at a different level is dropped and requested again. A hit
	 * clears every row's url and then calls the listener under the lock. A miss returns null, and
	 * the request is queued even when the listener is null.
	 */
	public final static ServerTable fetchTable(int id, int level, TableListener listener, boolean verify) {
		ensureLoaded();
		ServerTable ret;
		synchronized(lock) {
			Integer key = new Integer(id);
			if (tables.containsKey(key)) {
				if (!verify || ((ServerTable)tables.get(key)).level == level) {
					ret = (ServerTable)tables.get(key);
					if (ret.entries != null) {
						for (Enumeration e = ret.entries.elements(); e.hasMoreElements();) {
							TableRow ev = (TableRow)e.nextElement();
							ev.url = "";
						}
					}
					if (listener != null) listener.tableReceived((short)id, ret);
					return ret;
				} else {
					tables.remove(key);
				}
			}
			if (!listeners.containsKey(key)) listeners.put(key, new Vector());
			if (listener != null) ((Vector)listeners.get(key)).addElement(listener);			
			TableRequest pkt = new TableRequest();
			pkt.addEntry(id, 0);
			ActionDispatcher.enqueueDirect(pkt);
			return null;	
		}		
	}
	
	/**
	 * On a hit, a non-null listener's rowReceived runs under lock. On a miss, the listener waits
	 * per table and item, and each call queues another request, even if one is already pending.
	 */
	public final static TableRow fetchRow(int tableId, int itemId, byte kind, TableListener listener, boolean verify) {
		ensureLoaded();
		TableRow ret;
		synchronized(lock) {
			Integer key = new Integer(tableId);
			if (tables.containsKey(key)) {
				ServerTable table = (ServerTable)tables.get(key);
				ret = table.findItem(itemId);
				if (ret != null) {
					// With verify set, a cached row of another kind counts as a miss and is
					// requested again.
					if (!verify || ret.kind == kind) {
						if (listener != null) listener.rowReceived(ret);
						return ret;
					}
				}
			}
			if (!pendingListeners.containsKey(key)) pendingListeners.put(key, new Hashtable());
			Integer key2 = new Integer(itemId);
			if (!((Hashtable)pendingListeners.get(key)).containsKey(key2)) ((Hashtable)pendingListeners.get(key)).put(key2, new Vector());
			if (listener != null) ((Vector)((Hashtable)pendingListeners.get(key)).get(key2)).addElement(listener);
			TableRequest pkt = new TableRequest();
			pkt.addEntry(tableId, itemId);
			ActionDispatcher.enqueueDirect(pkt);
			return null;
		}
	}
	
	/**
	 * Returns an existing table unchanged, ignoring level, or creates an empty one at that level
	 * without saving.
	 */
	public final static ServerTable getOrCreateTable(int id, int level) {
		ensureLoaded();
		synchronized(lock) {
			Integer key = new Integer(id);
			if (!tables.containsKey(key)) {
				ServerTable cc = new ServerTable(id);
				cc.level = level;
				tables.put(key, cc);
				return cc;
			}
			return (ServerTable)tables.get(key);
		}
	}
	
	public final static void clearTable(int id) {
		ensureLoaded();
		synchronized(lock) {
			Integer key = new Integer(id);
			if (tables.containsKey(key)) {		
				tables.remove(key);
				// Saves only when a table was removed; save takes the same lock again, which Java
				// monitors allow.
				save();
			}
		}
	}
	
	/**
	 * Creates the table if it is absent and replaces any row with the same item id. The row's
	 * pending listeners are then notified and forgotten; the cache is not saved here.
	 */
	public final static void storeRow(int tableId, int itemId, String title, byte kind, int rank, int icon, String url) {
		ensureLoaded();
		synchronized(lock) {
			ServerTable table;
			Integer tableKey = new Integer(tableId);
			if (!tables.containsKey(tableKey)) {
				table = new ServerTable(tableId);
				tables.put(tableKey, table);
			} else {
				table = (ServerTable)tables.get(tableKey);
			}
			table.removeItem(itemId);
			TableRow row = table.addItem(itemId, title, kind, rank, icon, url);
			Integer key2 = new Integer(itemId);
			if (pendingListeners.containsKey(tableKey) && ((Hashtable)pendingListeners.get(tableKey)).containsKey(key2)) {
				for (Enumeration e = ((Vector)((Hashtable)pendingListeners.get(tableKey)).get(key2)).elements(); e.hasMoreElements();) {
					TableListener l = (TableListener)e.nextElement();
					l.rowReceived(row);
				}
				((Hashtable)pendingListeners.get(tableKey)).remove(key2);
			}
		}
	}	
	
	/**
	 * Runs without the lock, passes each listener whatever the cache holds for that id, and keeps
	 * the listener list.
	 */
	public final static void notifyListeners(int id) {
		Integer key = new Integer(id);
		if (listeners.containsKey(key)) {
			for (Enumeration e = ((Vector)listeners.get(key)).elements(); e.hasMoreElements();) {
				TableListener l = (TableListener)e.nextElement();
				l.tableReceived((short)id, ((ServerTable)tables.get(key)));
			}
			return;
		}		
	}
	
	/**
	 * Registers for whole-table updates without sending a request; a listener already in the list
	 * is not added again.
	 */
	public final static void addListener(int id, TableListener l) {
		Integer key = new Integer(id);
		if (!listeners.containsKey(key)) listeners.put(key, new Vector());
		if (!((Vector)listeners.get(key)).contains(l)) ((Vector)listeners.get(key)).addElement(l);
	}	
	
}
