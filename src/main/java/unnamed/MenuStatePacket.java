package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects tagged sub-packets and turns them into a screen session with toScreen.
 */
public final class MenuStatePacket extends StatePacket {

    private Vector keys;
    private Vector values;
    private Hashtable names;
    private byte type;
    private boolean flag;
    private String description;
    private Vector items;
    private int minWidth;
    private int minHeight;
    private short minX;
    private int minY;
    private short maxX;
    private int maxY;
    private boolean visibleFlag;
    private boolean enabledFlag;
    private byte align;
    private boolean wrap;
    private Vector children;
    private int id;
    private String text;

    public MenuStatePacket(byte data[])
        throws FenmeTor.TerminalException {
        super(data);
    }

    /**
     * Blank text is passed as an empty string. Other collections stay null if their tags never
     * arrived.
     */
    public final ScreenState toScreen() {
        return FenmeTorMidlet.getInstance().createPagedListState(TextUtil.isBlank(text) ? "" : text, children, id, keys, type, values, names, description, items, minWidth, minHeight, maxX, maxY, minX, minY, visibleFlag, enabledFlag, align, wrap, flag);
    }

    protected final void parseSubPacket(byte data[]) throws FenmeTor.TerminalException {
        // children is created before any tag is handled, so addEntry can always use it.
        if (children == null)
            children = new Vector();
        int i = BinaryUtils.readUnsignedShort(data, 0);
        switch(i) {
            case 4: // '\004'
                // Only tag-4 entries are inserted in index order. Tags 14, 15 and 25 append at the
                // end.
                addEntry(IndexedEntry.readEntry(data, 4), true);
                break;
            case 3: // '\003'
                id = BinaryUtils.readInt(data, 4);
                break;
            case 5: // '\005'
                text = PacketCodec.decodeString(data, 2);
                break;
            case 6: // '\006'
                if (keys == null)
                    keys = new Vector();
                // Every byte from offset 4 to the end is one key, and repeated tag-6 sub-packets
                // append.
                for(int k = 4; k < data.length; k++)
                    keys.addElement(new Byte(data[k]));

                break;
            case 7: // '\007'
                if (values == null)
                    values = new Vector();
                for(int l = 4; l < data.length; l++)
                    values.addElement(new Byte(data[l]));

                break;
            case 8: // '\b'
                if (names == null)
                    names = new Hashtable();
                byte key = BinaryUtils.readByte(data, 4);
                // The length at offset 2 counts the key byte, so the name is one byte shorter.
                // Length 6 gives a 5-byte name copied from offset 5. A length of 0 makes the array
                // size negative and throws.
                byte nameBytes[] = new byte[BinaryUtils.readUnsignedShort(data, 2) - 1];
                System.arraycopy(data, 5, nameBytes, 0, nameBytes.length);
                String s = BinaryUtils.readUtf(nameBytes, true);
                // A repeated key replaces the earlier name.
                names.put(new Byte(key), s);
                break;
            case 9: // '\t'
                // Here the length field covers only the text, which starts at offset 4.
                byte descriptionBytes[] = new byte[BinaryUtils.readUnsignedShort(data, 2)];
                System.arraycopy(data, 4, descriptionBytes, 0, descriptionBytes.length);
                description = BinaryUtils.readUtf(descriptionBytes, true);
                break;
            case 10: // '\n'
                if (items == null)
                    items = new Vector();
                items.addElement(CountdownTimer.parse(data));
                break;
            case 11: // '\013'
                type = BinaryUtils.readByte(data, 4);
                break;
            case 12: // '\f'
                minWidth = BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 13: // '\r'
                minHeight = BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 14: // '\016'
                addEntry(new PairEntry(BinaryUtils.readUnsignedShort(data, 4), BinaryUtils.readInt(data, 6)), false);
                break;
            case 15: // '\017'
                addEntry(new RankedEntry(BinaryUtils.readUnsignedShort(data, 4), BinaryUtils.readInt(data, 6), BinaryUtils.readByte(data, 10), BinaryUtils.readInt(data, 11), PacketCodec.decodeString(data, 15)), false);
                break;
            case 17: // '\021'
                // The cast to short turns 0xFFFF into -1.
                maxX = (short)BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 18: // '\022'
                maxY = BinaryUtils.readInt(data, 4);
                break;
            case 19: // '\023'
                visibleFlag = PacketCodec.decodeBoolean(data);
                break;
            case 20: // '\024'
                enabledFlag = PacketCodec.decodeBoolean(data);
                break;
            case 21: // '\025'
                align = BinaryUtils.readByte(data, 4);
                break;
            case 22: // '\026'
                minX = (short)BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 23: // '\027'
                minY = BinaryUtils.readInt(data, 4);
                break;
            case 24: // '\030'
                wrap = PacketCodec.decodeBoolean(data);
                break;
            case 25: // '\031'
                addEntry(new FlaggedEntry(BinaryUtils.readInt(data, 4), PacketCodec.decodeString(data, 13), BinaryUtils.readByte(data, 12) == 1), false);
                break;
            case 26: // '\032'
                flag = PacketCodec.decodeBoolean(data);
                break;
            default:
                super.parseSubPacket(data);
                break;
        }
    }

    // sorted entries are inserted before the first entry whose index is not smaller
    private void addEntry(IndexedEntry entry, boolean sorted) {
        if (sorted)
        {
            // An entry with an equal index goes before the existing one, so the newest of equal
            // entries comes first. If no index is greater or equal, the entry is appended.
            for(int i = 0; i < children.size(); i++)
                if (((IndexedEntry)children.elementAt(i)).index >= entry.index)
                {
                    children.insertElementAt(entry, i);
                    return;
                }

        }
        children.addElement(entry);
    }
}
