/*
 * Parses an incoming command-24 packet, turning each sub-packet tagged 0 into a TextLabelItem
 * built from the int at offset 4 and the string at offset 8, and passing other tags to the
 * superclass.
 */
package unnamed;

import java.util.Vector;

import FenmeTor.TerminalException;

public final class SearchResultsPacket extends IncomingPacket
{
    public Vector items;

    public SearchResultsPacket(byte[] data)
            throws TerminalException
    {
        super(data);
        this.command = 24;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        int tag = BinaryUtils.readUnsignedShort(data, 0);
        switch (tag) {
            case 0:
                if (this.items == null)
                    this.items = new Vector();
                if (!hasString(data, 8))
                    break;
                TextLabelItem errorItem = new TextLabelItem(
                        BinaryUtils.readInt(data, 4),
                        PacketCodec.decodeString(data, 8));
                this.items.addElement(errorItem);

                break;
            default:
                super.parseSubPacket(data);
        }
    }

    /**
     * True when a two-byte length at offset and that many following bytes fit in data; with 12
     * bytes, offset 8 and length 2, 8 + 2 + 2 = 12 passes.
     */
    private static boolean hasString(byte[] data, int offset) {
        return offset >= 0 && offset + 2 <= data.length
                && offset + 2 + BinaryUtils.readUnsignedShort(data, offset) <= data.length;
    }
}
