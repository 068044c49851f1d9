package unnamed;

public class IndexedEntry extends TextLabelItem {

    public int index;
    public byte flags;

    public IndexedEntry(int code, String name, int index, int k, int l, String extra) {
        this(code, name, index, (byte)0, k, l, extra);
    }

    private IndexedEntry(int code, String name, int index, byte reserved, int k, int l, String extra) {
        super(code, name, k, l, extra);
        this.code = code;
        this.index = index;
        flags = 0;
    }

    /**
     * Reads four ints from offset i, then two strings, each with a 2-byte length. A zero length
     * gives null, not an empty string. With i = 4 the first length sits at 20.
     */
    public static final IndexedEntry readEntry(byte data[], int i) {
        int code = BinaryUtils.readInt(data, i);
        i += 4;
        int index = BinaryUtils.readInt(data, i);
        i += 4;
        int k = BinaryUtils.readInt(data, i);
        i += 4;
        int l = BinaryUtils.readInt(data, i);
        i += 4;
        int length = BinaryUtils.readUnsignedShort(data, i);
        i += 2;
        String name = null;
        if(length > 0) {
            name = BinaryUtils.readString(data, i, length, true);
            i += length;
        }
        length = BinaryUtils.readUnsignedShort(data, i);
        i += 2;
        String extra = null;
        if(length > 0)
            extra = BinaryUtils.readString(data, i, length, true);
        return new IndexedEntry(code, name, index, k, l, extra);
    }
}
