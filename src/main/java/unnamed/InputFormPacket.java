/*
 * Parses an input-form packet into a title, a hint, two flags, a mode and a list of typed input
 * items. Each sub-packet starts with a 2-byte field type, and its value starts at offset 4, after
 * the 2-byte length that PacketCodec.extractRecord reads. Type 0 adds one item, types 2 to 6 set
 * fields, and unknown types go to the base parser.
 */
package unnamed;

import java.util.Vector;

public final class InputFormPacket extends IncomingPacket {

    public String title;
    public boolean enabled;
    public String hint;
    public int mode;
    public boolean selected;
    /**
     * Created on the first item sub-packet, so it stays null when the packet carries no items.
     * Items keep their arrival order.
     */
    public Vector items;

    public InputFormPacket(byte[] packetData) throws FenmeTor.TerminalException {
        super(packetData);
        // Set after the base constructor returns, so it replaces any command value the base
        // assigned.
        this.command = 19;
    }

    protected final void parseSubPacket(byte[] subPacket) throws FenmeTor.TerminalException {
        int fieldType = BinaryUtils.readUnsignedShort(subPacket, 0);
        switch (fieldType) {
            case 0: // item definition
                if (this.items == null) {
                    this.items = new Vector();
                }
                // Item layout: type byte at 4, item id int at 5, 2-byte label length at 9, the
                // label from 11, then the value. Example: a 3-byte label puts the value at 14.
                byte dataType = BinaryUtils.readByte(subPacket, 4);
                int itemId = BinaryUtils.readInt(subPacket, 5);
                int labelLen = BinaryUtils.readUnsignedShort(subPacket, 9);
                // Rejects a label longer than the bytes after offset 11 before the copy could run
                // past the end of the sub-packet.
                if (labelLen > subPacket.length - 11) {
                    throw new FenmeTor.TerminalException(new StringBuffer("Некорректная длина поля: ").append(labelLen).toString());
                }
                byte[] labelBuffer = new byte[labelLen];
                System.arraycopy(subPacket, 11, labelBuffer, 0, labelBuffer.length);
                String itemLabel = BinaryUtils.readUtf(labelBuffer, true);
                int valueOffset = 11 + labelLen;
                ItemHandler handler = null;

                switch (dataType) {
                    case 0: {
                        int intValue = BinaryUtils.readInt(subPacket, valueOffset);
                        handler = new TextInput(itemId, dataType, itemLabel, new Integer(intValue));
                        break;
                    }
                    case 1: {
                        double doubleValue = Double.longBitsToDouble(BinaryUtils.readLong(subPacket, valueOffset));
                        handler = new TextInput(itemId, dataType, itemLabel, new Double(doubleValue));
                        break;
                    }
                    case 2: {
                        int max = BinaryUtils.readInt(subPacket, valueOffset);
                        // max takes 4 bytes, so the double follows at valueOffset + 4. With a
                        // value at 14, max is bytes 14 to 17 and the double is bytes 18 to 25.
                        int step = 4;
                        double value = Double.longBitsToDouble(BinaryUtils.readLong(subPacket, valueOffset + step));
                        handler = new DoubleFieldItem(itemId, dataType, itemLabel, max, new Double(value));
                        break;
                    }
                    case 3: {
                        // The 4-byte number goes to TextFieldItem as its length, but the text
                        // itself is read from valueOffset + 4 to the end of the sub-packet.
                        int textLen = BinaryUtils.readInt(subPacket, valueOffset);
                        int stepText = 4;
                        String textValue = BinaryUtils.readString(subPacket, valueOffset + stepText, subPacket.length - (valueOffset + stepText), true);
                        handler = new TextFieldItem(itemId, dataType, itemLabel, textLen, textValue);
                        break;
                    }
                    case 4: {
                        // Only a byte equal to 1 counts as checked.
                        boolean checked = BinaryUtils.readByte(subPacket, valueOffset) == 1;
                        handler = new BooleanChoiceItem(itemId, itemLabel, checked);
                        break;
                    }
                    default:
                        throw new FenmeTor.TerminalException(new StringBuffer("Не поддерживаемый тип данных: ").append(dataType).toString());
                }

                this.items.addElement(handler);
                break;
            case 1:
                PacketCodec.decodeString(subPacket, 2);
                break;
            case 2:
                this.enabled = PacketCodec.decodeBoolean(subPacket);
                break;
            case 3:
                // Strings read their 2-byte count at offset 2, so the field's own length is also
                // the string's byte count.
                this.title = PacketCodec.decodeString(subPacket, 2);
                break;
            case 4:
                this.hint = PacketCodec.decodeString(subPacket, 2);
                break;
            case 5:
                this.mode = BinaryUtils.readInt(subPacket, 4);
				break;
            case 6:
                this.selected = PacketCodec.decodeBoolean(subPacket);
				break;
            default:
                super.parseSubPacket(subPacket);
				break;
        }
    }
}
