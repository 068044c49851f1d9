package unnamed;

import java.util.Vector;

/**
 * Response with command 1. Each sub-packet starts with an unsigned short tag at offset 0. Most
 * values follow at offset 4, and tags not handled here go to the parent parser.
 */
public final class ProfileData extends IncomingPacket {

    private boolean enabled;
    private int duration;
    private boolean looping;
    private Vector texts;
    private Vector slots;
    private boolean muted;
    private String title;
    public boolean visible;
    public boolean active;
    public boolean locked;
    public boolean hidden;
    public boolean selected;
    
    private Vector sequences;
    private long offset;
    private byte mode;
    private double volume;
    private String label;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private int level;
    private Vector extras;
    private int flags;
    public static byte FLAG_1 = 0x0001;
    public static byte FLAG_4 = 0x0004;
    public static byte FLAG_8 = 0x0008;
    public static byte FLAG_16 = 0x0010;
    public static byte FLAG_32 = 0x0020;
    public static byte FLAG_64 = 0x0040;
    public static short FLAG_128 = (short) 0x0080;
    public static short FLAG_256 = (short) 0x0100;
    public static short FLAG_512 = (short) 0x0200;
    public static short FLAG_1024 = (short) 0x0400;
    public int index;
    public byte kind;
    public byte group;
    private int maskLow;
    public static byte MASK_LOW = 0x0001;
    public static byte MASK_HIGH = 0x0002;
    private int maskHigh;
    public static byte MODE_ONE = 0x0001;

    public ProfileData(byte data[]) throws FenmeTor.TerminalException {
        super(data);
        command = 1;
    }

    protected final void validate(byte data[]) throws FenmeTor.TerminalException {
        super.validate(data);
    }

    protected final void parseSubPacket(byte data[]) throws FenmeTor.TerminalException {
        int i = BinaryUtils.readUnsignedShort(data, 0);
        switch(i) {
            // Tags 0, 1, 19 and 28 are accepted and ignored, so they never reach the parent
            // parser.
            case 0: // '\0'
                break;
            case 1: // '\001'
                break;
            case 4: // '\004'
                // Boolean bytes are true only when they equal 1, so 2 or -1 read as false.
                enabled = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 5: // '\005'
                duration = BinaryUtils.readInt(data, 4);
                break;
            case 6: // '\006'
                offset = BinaryUtils.readLong(data, 4);
                break;
            case 7: // '\007'
                // Lists are created only when their first tag arrives, so their getters return
                // null if none came. Each repeated tag appends one more entry.
                if (texts == null)
                    texts = new Vector();
                int j = BinaryUtils.readUnsignedShort(data, 0);
                if (j == 7) {
                    byte textCode = BinaryUtils.readByte(data, 4);
                    String s = PacketCodec.decodeString(data, 5);
                    texts.addElement(new TextLabelItem(textCode, s, 0, 0, ""));
                }
                break;
            case 8: // '\b'
                if (slots == null)
                    slots = new Vector();
                int k = BinaryUtils.readUnsignedShort(data, 0);
                if (k == 8) {
                    // Layout is a code at 4, two booleans at 5 and 6, and a value byte at 7.
                    byte slotCode = BinaryUtils.readByte(data, 4);
                    boolean firstFlag = BinaryUtils.readByte(data, 5) == 1;
                    boolean secondFlag = BinaryUtils.readByte(data, 6) == 1;
                    byte slotValue = BinaryUtils.readByte(data, 7);
                    slots.addElement(new RuleEntry(slotCode, firstFlag, secondFlag, slotValue));
                }
                break;
            case 9: // '\t'
                if (sequences == null)
                    sequences = new Vector();
                int l = BinaryUtils.readUnsignedShort(data, 0);
                if (l == 9) {
                    int entryId = BinaryUtils.readInt(data, 4);
                    // Byte 8 selects the entry shape, and each name string runs to the end of the
                    // data. Type 0 has a double at 9 and its name from 17.
                    switch(BinaryUtils.readByte(data, 8)) {
                        case 0: // '\0'
                            double amount = BinaryUtils.readDouble(data, 9);
                            String sampleName = BinaryUtils.readString(data, 17, data.length - 17, true);
                            sequences.addElement(new FixedExtra(entryId, sampleName, amount));
                            break;
                        // Types 3 and 4 have a flag at 9, a kind at 10, a double at 11 and the
                        // name from 19. The type byte itself is passed on.
                        case 3: // '\003'
                        case 4: // '\004'
                            boolean rateFlag = BinaryUtils.readByte(data, 9) == 1;
                            byte rateKind = BinaryUtils.readByte(data, 10);
                            double rate = BinaryUtils.readDouble(data, 11);
                            String rateName = BinaryUtils.readString(data, 19, data.length - 19, true);
                            sequences.addElement(new RateAdjustment(entryId, rateName, BinaryUtils.readByte(data, 8), rateKind, rate, rateFlag));
                            break;
                        // Types 1 and 2 have a flag at 9, six doubles at 10, 18, 26, 34, 42 and
                        // 50, and the name from 58.
                        case 1: // '\001'
                        case 2: // '\002'
                            boolean rampFlag = BinaryUtils.readByte(data, 9) == 1;
                            double value1 = BinaryUtils.readDouble(data, 10);
                            double value2 = BinaryUtils.readDouble(data, 18);
                            double value3 = BinaryUtils.readDouble(data, 26);
                            double value4 = BinaryUtils.readDouble(data, 34);
                            double value5 = BinaryUtils.readDouble(data, 42);
                            double value6 = BinaryUtils.readDouble(data, 50);
                            String rampName = BinaryUtils.readString(data, 58, data.length - 58, true);
                            sequences.addElement(new LinearExtra(entryId, rampName, BinaryUtils.readByte(data, 8), rampFlag, value1, value2, value3, value4, value5, value6));
                            break;
                        // Any other type throws and aborts parsing of the whole response.
                        default:
                            throw new FenmeTor.TerminalException((new StringBuffer()).append("Не поддерживаемый тип наценки, которую возможно добавить с терминала: ").append(BinaryUtils.readByte(data, 8)).toString());
                    }
                }
                break;
            case 10: // '\n'
                looping = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 11: // '\013'
                muted = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 12: // '\f'
                // The string is decoded from offset 2, where the sub-packet's 2-byte length sits,
                // with the text following it.
                title = PacketCodec.decodeString(data, 2);
                break;
            case 13: // '\r'
                mode = BinaryUtils.readByte(data, 4);
                break;
            case 14: // '\016'
                volume = PacketCodec.decodeDouble(data);
                break;
            case 15: // '\017'
                label = PacketCodec.decodeString(data, 2);
                break;
            case 16: // '\020'
                flagA = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 17: // '\021'
                flagB = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 18: // '\022'
                flagC = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 19: // '\023'
                break;
            case 20: // '\024'
                // Masking reads the byte as unsigned, so 0xFF gives 255, not -1.
                level = 0xff & BinaryUtils.readByte(data, 4);
                break;
            case 21: // '\025'
                if (extras == null)
                    extras = new Vector();
                // Every tag-21 sub-packet appends one byte, and duplicates are kept.
                extras.addElement(new Byte(BinaryUtils.readByte(data, 4)));
                break;
            case 22: // '\026'
                // The flags are 16 bits read unsigned, tested with hasFlags against the FLAG
                // constants.
                flags = BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 23: // '\027'
                index = BinaryUtils.readInt(data, 4);
                break;
            case 24: // '\030'
                kind = BinaryUtils.readByte(data, 4);
                break;
            case 25: // '\031'
                group = BinaryUtils.readByte(data, 4);
                break;
            case 26: // '\032'
                maskLow = BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 27: // '\033'
                maskHigh = BinaryUtils.readUnsignedShort(data, 4);
                break;
            case 28: // '\034'
                break;
            case 29: // '\035'
                visible = PacketCodec.decodeBoolean(data);
                break;
            case 30: // '\036'
                active = PacketCodec.decodeBoolean(data);
                break;
            case 31: // '\037'
                locked = PacketCodec.decodeBoolean(data);
                break;
            case 32: // ' '
                hidden = PacketCodec.decodeBoolean(data);
                break;
            case 33: // '!'
                selected = PacketCodec.decodeBoolean(data);
                break;
            default:
                super.parseSubPacket(data);
                break;
        }
    }

    /**
     * True only when every bit of i is set. With flags 0x0005, i = 0x0004 is true and i = 0x0006
     * is false. An i of 0 is always true.
     */
    public final boolean hasFlags(int i) {
        if ((flags & i) == i)
            return true;
        else
            return false;
    }

    /**
     * Same all-bits test as hasFlags, applied to maskLow.
     */
    public final boolean hasMaskLow(int i) {
        if ((maskLow & i) == i)
            return true;
        else
            return false;
    }

    /**
     * Same all-bits test, applied to maskHigh.
     */
    public final boolean hasMaskHigh(int i) {
        if ((maskHigh & i) == i)
            return true;
        else
            return false;
    }

    public final boolean isEnabled() { return enabled; }
    public final int getDuration() { return duration; }
    public final long getOffset() { return offset; }
    public final Vector getTexts() { return texts; }
    public final Vector getSlots() { return slots; }
    public final Vector getSequences() { return sequences; }
    public final boolean isLooping() { return looping; }
    public final boolean isMuted() { return muted; }
    public final String getTitle() { return title; }
    public final byte getMode() { return mode; }
    public final double getVolume() { return volume; }
    public final String getLabel() { return label; }
    public final boolean isFlagA() { return flagA; }
    public final boolean isFlagB() { return flagB; }
    public final boolean isFlagC() { return flagC; }
    public final int getLevel() { return level; }
    public final Vector getExtras() { return extras; }
}
