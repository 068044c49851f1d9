package unnamed;

public class IndexedEntry extends TextLabelItem {

    public int index;
    public byte flags;

    public IndexedEntry(int code, String text, int index, int level, int extra, String detail) {
        this(code, text, index, (byte)0, level, extra, detail);
    }

    private IndexedEntry(int code, String text, int index, byte reserved, int level, int extra, String detail) {
        super(code, text, level, extra, detail);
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
        int level = BinaryUtils.readInt(data, i);
        i += 4;
        int extra = BinaryUtils.readInt(data, i);
        i += 4;
        int length = BinaryUtils.readUnsignedShort(data, i);
        i += 2;
        String text = null;
        if(length > 0) {
            text = BinaryUtils.readString(data, i, length, true);
            i += length;
        }
        length = BinaryUtils.readUnsignedShort(data, i);
        i += 2;
        String detail = null;
        if(length > 0)
            detail = BinaryUtils.readString(data, i, length, true);
        return new IndexedEntry(code, text, index, level, extra, detail);
    }
}
