package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class TextFieldItem extends ItemHandler {
    private int maxLength;
    private int flags;

    public TextFieldItem(int fieldType, byte containerType, String label, int maxSize, Object initial) {
        super(fieldType, containerType, label, initial);
        this.flags = 0;
        this.maxLength = maxSize;
        this.flags = 0;
    }

    /**
     * The initial data is turned into text (none gives an empty field) and cut to maxLength,
     * because a TextField rejects initial text longer than its maximum size.
     */
    public final Item createItem() {
        String text = super.data == null ? "" : new StringBuffer().append(super.data).toString();
        if (text.length() > this.maxLength) {
            text = text.substring(0, this.maxLength);
        }
        return new TextField(super.text, text, this.maxLength, TextField.ANY);
    }

    /**
     * The entered text is always encoded as string field 2.
     */
    public final byte[] toBytes(Item item) {
        return PacketCodec.encodeStringField(2, ((TextField) item).getString());
    }

    public final String toText(Item item) {
        return ((TextField) item).getString();
    }
}
