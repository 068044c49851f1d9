/*
 * Parses an incoming command-17 packet into TableCache: sub-packets tagged 1 store one row, those
 * tagged 2 create or update a table and notify its listeners, and other tags go to the superclass.
 */
package unnamed;

import java.util.Vector;

import FenmeTor.TerminalException;

public final class TableRowsPacket extends IncomingPacket
{

    private Vector entries;

    public TableRowsPacket(byte[] data)
            throws TerminalException
    {
        super(data);
        this.command = 17;
    }

    protected final void parseSubPacket(byte[] data)
            throws TerminalException
    {
        if (this.entries == null) {
            this.entries = new Vector();
        }
        switch (BinaryUtils.readUnsignedShort(data, 0))
        {
            case 1:
                // The row holds fixed fields at offsets 4 to 18 and two length-prefixed strings;
                // the second starts after the first, so a first string of length 5 at 19 puts the
                // second at 21 + 5 = 26. Sub-packets whose strings overrun data are skipped.
                if (!hasString(data, 19)
                        || !hasString(data, 21 + BinaryUtils.readUnsignedShort(data, 19)))
                    return;
                String title = PacketCodec.decodeString(data, 19);
                String url = PacketCodec.decodeString(data, 21 + BinaryUtils.readUnsignedShort(data, 19));
                TableCache.storeRow(
                        BinaryUtils.readUnsignedShort(data, 4),
                        BinaryUtils.readInt(data, 6),
                        title,
                        BinaryUtils.readByte(data, 10),
                        BinaryUtils.readInt(data, 11),
                        BinaryUtils.readInt(data, 15),
                        url);

                return;

            case 2:
                // Ten bytes cover the table id at offset 4 and the int at offset 6.
                if (data.length < 10)
                    return;
                short tableId = (short)BinaryUtils.readUnsignedShort(data, 4);
                ServerTable table = null;

                if (!TableCache.hasTable(tableId))
                    table = TableCache.getOrCreateTable(tableId, BinaryUtils.readInt(data, 6));
                else {
                    table = TableCache.getTable(tableId, null);
                }
                // The level is set from the same int even when the table was just created with it,
                // and the name changes only when a whole string fits at offset 10.
                table.level = BinaryUtils.readInt(data, 6);
                if (12 < data.length && hasString(data, 10))
                    table.name = PacketCodec.decodeString(data, 10);
                TableCache.notifyListeners(BinaryUtils.readUnsignedShort(data, 4));

                return;
            default:
                super.parseSubPacket(data);
        }
    }

    private static boolean hasString(byte[] data, int offset) {
        return offset >= 0 && offset + 2 <= data.length
                && offset + 2 + BinaryUtils.readUnsignedShort(data, offset) <= data.length;
    }
}
