/*
 * Turns a typed value into a numeric TextField and back into encoded bytes. Type 0 gives an
 * integer field encoded under tag 0. Type 1 gives a decimal field encoded as the double's raw bits
 * under tag 1.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class TextInput extends ItemHandler {

	public TextInput(int id, byte type, String name, Object current) {
		super(id, type, name, current);
	}

	public final Item createItem() {
		if (type == 0) { //Integer
			return new TextField(text, data == null ? null : data.toString(), 20, TextField.NUMERIC);
		} else if (type == 1) { //Float
			return new TextField(text, data == null ? null : data.toString(), 20, TextField.DECIMAL);
		} else
			return null;
	}
	
	public final byte[] toBytes(Item item) {
		String str = ((TextField)item).getString();
		// Blank input and any other type return null, so nothing is encoded; text that fails to
		// parse throws NumberFormatException.
		if (TextUtil.isBlank(str)) return null;
		if (type == 0) { //Integer
			return PacketCodec.encodeIntField(0, Integer.parseInt(str));
		} else if (type == 1) { //Float
			return PacketCodec.encodeLongField(1, Double.doubleToLongBits(Double.parseDouble(str)));
		} else
			return null;
	}
	
	public final String toText(Item item) {
		return ((TextField)item).getString();
	}
}
