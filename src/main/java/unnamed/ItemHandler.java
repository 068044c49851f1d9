/*
 * Abstract base holding an id, type byte, text and data object, with hooks to build an LCDUI Item
 * and read it back as bytes or text.
 */
package unnamed;

import javax.microedition.lcdui.Item;

public abstract class ItemHandler {
	
	int id;
	byte type;
	String text;
	Object data;
	
	public ItemHandler(int id, byte type, String text, Object data) {
		this.id = id;
		this.type = type;
		this.text = text;
		this.data = data;
	}
	
	public abstract Item createItem();
	
	public abstract byte[] toBytes(Item item);
	
	public abstract String toText(Item item);
	
}
