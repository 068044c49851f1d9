/*
 * Edits a double value as free text in a TextField and encodes the result as field 3 in long form,
 * using the raw bits of the double.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class DoubleFieldItem extends ItemHandler {
    private int maxSize;

    public DoubleFieldItem(int id, byte type, String label, int maxSize, Object value) {
        super(id, type, label, value);
        this.maxSize = maxSize;
    }

    public final Item createItem() {
        // When there is no stored value the field starts empty.
        return new TextField(this.text, this.data == null ? null : this.data.toString(), this.maxSize, TextField.ANY);
    }

    public final String toText(Item item) {
        return ((TextField) item).getString();
    }

    public final byte[] toBytes(Item item) {
        String input;
        // Blank or unparsable input falls back to the stored value, which must then be a Double.
        // For example, "abc" encodes the stored value, while "2.5" encodes the bits of 2.5.
        if (TextUtil.isBlank(input = ((TextField) item).getString()))
            return PacketCodec.encodeLongField(3, Double.doubleToLongBits(((Double) this.data).doubleValue()));
        else {
            try {
                return PacketCodec.encodeLongField(3, Double.doubleToLongBits(Double.parseDouble(input)));
            } catch (NumberFormatException e) {
                return PacketCodec.encodeLongField(3, Double.doubleToLongBits(((Double) this.data).doubleValue()));
            }
        }
    }
}
