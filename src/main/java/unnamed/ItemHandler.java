package unnamed;

import javax.microedition.lcdui.Item;

/**
 * Holds an id, type, text and payload. Subclasses build the Item and convert it back to bytes or
 * text.
 */
public abstract class ItemHandler {
	
	int id;
	byte type;
	String text;
	Object data;
	
	public ItemHandler(int paramInt, byte paramByte, String paramString, Object paramObject) {
		this.id = paramInt;
		this.type = paramByte;
		this.text = paramString;
		this.data = paramObject;
	}
	
	public abstract Item createItem();
	
	public abstract byte[] toBytes(Item paramItem);
	
	public abstract String toText(Item paramItem);
	
}
