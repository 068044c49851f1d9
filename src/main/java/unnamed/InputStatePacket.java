/*
 * Decodes a server packet into a screen title, a yes/no flag and a list of typed input items, then
 * hands them to the midlet to build a menu screen. Sub-packets come in through parseSubPacket,
 * which fills the shared fields before toScreen reads them, and any sub-packet type not handled
 * here goes to the superclass.
 */
package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

import java.util.Vector;

public final class InputStatePacket extends StatePacket {

    private Vector items;
    private String title;
    /**
     * True only when the type 5 sub-packet's byte at offset 4 is exactly 1.
     */
    private boolean flag;

    public InputStatePacket(byte[] data) throws TerminalException {
        super(data);
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        if (items == null) items = new Vector();
        // Each sub-packet starts with an unsigned short type at offset 0. Types 4, 5 and 3 are
        // handled here, and the title takes its byte length from the short at offset 2 and its
        // text from offset 4.
        if (BinaryUtils.readUnsignedShort(data, 0) == 4) {
            byte[] textBytes = new byte[BinaryUtils.readUnsignedShort(data, 2)];
            System.arraycopy(data, 4, textBytes, 0, textBytes.length);
            title = BinaryUtils.readUtf(textBytes, true);
        } else if (BinaryUtils.readUnsignedShort(data, 0) == 5) {
            flag = BinaryUtils.readByte(data, 4) == 1;
        } else if (BinaryUtils.readUnsignedShort(data, 0) == 3) {
            byte type = BinaryUtils.readByte(data, 4);
            int id = BinaryUtils.readInt(data, 5);
            byte[] labelBytes = new byte[BinaryUtils.readUnsignedShort(data, 9)];
            System.arraycopy(data, 11, labelBytes, 0, labelBytes.length);
            String label = BinaryUtils.readUtf(labelBytes, true);
            // the typed value follows the label
            int offset = 11 + labelBytes.length;

            ItemHandler item;
            // Item layout: the item type byte is at offset 4, the int id at 5, the label length at
            // 9 and the label at 11. A 6-byte label therefore puts the value at 17. Type 2 reads
            // an int there and a double at 21, and type 3 reads an int at 17 and takes the
            // remaining bytes as text. Any other item type throws TerminalException and nothing is
            // added.
            switch (type) {
            case 0:
                int intValue = BinaryUtils.readInt(data, offset);

                item = new TextInput(id, type, label, new Integer(intValue));
                break;
            case 1:
                double doubleValue = Double.longBitsToDouble(BinaryUtils.readLong(data, offset));

                item = new TextInput(id, type, label, new Double(doubleValue));
                break;
            case 2:
                int intArg = BinaryUtils.readInt(data, offset);

                offset += 4;
                double doubleArg = Double.longBitsToDouble(BinaryUtils.readLong(data, offset));
                item = new DoubleFieldItem(id, type, label, intArg, new Double(doubleArg));
                break;
            case 3:
                int textArg = BinaryUtils.readInt(data, offset);

                offset += 4;
                String text = BinaryUtils.readString(data, offset, data.length - offset, true);
                item = new TextFieldItem(id, type, label, textArg, text);
                break;
            default:
                throw new TerminalException("Не поддерживаемый тип данных: " + type);
            }

            items.addElement(item);
        } else super.parseSubPacket(data);
    }

    /**
     * items is still null here if no sub-packet has been parsed.
     */
    public final ScreenState toScreen() {
        return FenmeTorMidlet.getInstance().createMenuState(title, flag, items);
    }
}
