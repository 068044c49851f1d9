package unnamed;

import java.util.Vector;

/**
 * Response with command 13, parsed one tagged sub-packet at a time.
 */
public final class OrderPacket extends IncomingPacket {

    private RateCurve startCurve;
    private RateCurve endCurve;
    private Vector points;
    private boolean hasData;
    private byte kind;
    private double param;
    private String name;
    private Tariff tariff;
    private int count;
    private boolean flagA;
    private boolean flagB;
    private String heading;
    private double xPos;
    private double yPos;
    private boolean flag;
    private double scale;
    private int width;
    private int height;
    private boolean flagC;
    private boolean hasExtra;
    private String tag;
    private byte style;
    private double weight;
    private int code;
    public int index;

    public OrderPacket(byte data[]) throws FenmeTor.TerminalException {
        super(data);
        command = 13;
    }

    /**
     * Tags 3 to 25 are all listed, so the default branch sees only 0 to 2 and 26 and up.
     */
    protected final void parseSubPacket(byte data[]) throws FenmeTor.TerminalException {
        int i = BinaryUtils.readUnsignedShort(data, 0);
        switch(i) {
            // Tags 4 and 10 are consumed with no effect, so they reach neither the tariff nor the
            // parent.
            case 4: // '\004'
                break;
            case 11: // '\013'
                endCurve = readCurve(data);
                break;
            case 12: // '\f'
                width = BinaryUtils.readInt(data, 4);
                break;
            case 13: // '\r'
                height = BinaryUtils.readInt(data, 4);
                break;
            case 14: // '\016'
                yPos = PacketCodec.decodeDouble(data);
                break;
            case 15: // '\017'
                flagA = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 16: // '\020'
                flagB = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 17: // '\021'
                flag = BinaryUtils.readByte(data, 4) == 1;
                break;
            case 18: // '\022'
                scale = PacketCodec.decodeDouble(data);
                break;
            case 19: // '\023'
                flagC = PacketCodec.decodeBoolean(data);
                break;
            case 20: // '\024'
                tag = PacketCodec.decodeString(data, 2);
                // Tags 20 to 24 all set hasExtra, including tag 23, which stores no value.
                hasExtra = true;
                break;
            case 21: // '\025'
                style = BinaryUtils.readByte(data, 4);
                hasExtra = true;
                break;
            case 22: // '\026'
                weight = PacketCodec.decodeDouble(data);
                hasExtra = true;
                break;
            case 23: // '\027'
                hasExtra = true;
                break;
            case 24: // '\030'
                code = BinaryUtils.readInt(data, 4);
                hasExtra = true;
                break;
            case 25: // '\031'
                index = BinaryUtils.readInt(data, 4);
                break;
            case 8: // '\b'
                // Layout is a kind at 4, a raw 8-byte double at 5 and a string at 13. isReady
                // reports whether this tag arrived.
                if (BinaryUtils.readUnsignedShort(data, 0) == 8) {
                    hasData = true;
                    kind = BinaryUtils.readByte(data, 4);
                    param = Double.longBitsToDouble(BinaryUtils.readLong(data, 5));
                    name = PacketCodec.decodeString(data, 13);
                }
                break;
            default:
                // Unknown tags are offered to a Tariff first. The first one it accepts
                // becomes the tariff, and later ones go to that tariff. Only tags it rejects reach
                // the parent.
                Tariff config = new Tariff();
                if (tariff == null && config.parse(data))
                    tariff = config;
                else if (tariff == null || !tariff.parse(data))
                    super.parseSubPacket(data);
                break;
            case 3: // '\003'
                heading = PacketCodec.decodeString(data, 2);
                break;
            case 5: // '\005'
                startCurve = readCurve(data);
                break;
            case 6: // '\006'
                xPos = PacketCodec.decodeDouble(data);
                break;
            case 7: // '\007'
                if (BinaryUtils.readUnsignedShort(data, 0) != 7)
                    break;
                // each entry is an 8-byte double followed by a length-prefixed string
                for(int pos = 4; pos + 8 + 2 < data.length; pos += 2 + BinaryUtils.readUnsignedShort(data, pos))
                {
                    // The loop runs while a double and a length field still fit. After the 8-byte
                    // double, pos skips the 2-byte length and the string. Starting at 4 with a
                    // 3-byte string, the next entry begins at 4 + 8 + 2 + 3 = 17.
                    double value = Double.longBitsToDouble(BinaryUtils.readLong(data, pos));
                    pos += 8;
                    String s = PacketCodec.decodeString(data, pos);
                    if (points == null)
                        points = new Vector();
                    // Points get index -1. The list stays null if tag 7 held no entry.
                    points.addElement(new FixedExtra(-1, s, value));
                }

                break;
            case 9: // '\t'
                count = BinaryUtils.readInt(data, 4);
                break;
            case 10: // '\n'
                break;
        }
    }

    /**
     * Only tags 5 and 11 are read, and any other tag gives null. Layout is a type short at 4,
     * doubles at 6 and 14, a step short at 22, then mode/double pairs at 24/25 and 33/34, so data
     * needs 42 bytes.
     */
    private static RateCurve readCurve(byte data[]) {
        if (BinaryUtils.readUnsignedShort(data, 0) != 5 && BinaryUtils.readUnsignedShort(data, 0) != 11)
            return null;
        int type = BinaryUtils.readUnsignedShort(data, 4);
        double from = Double.longBitsToDouble(BinaryUtils.readLong(data, 6));
        double to = Double.longBitsToDouble(BinaryUtils.readLong(data, 14));
        int step = BinaryUtils.readUnsignedShort(data, 22);
        byte firstMode = BinaryUtils.readByte(data, 24);
        double firstValue = Double.longBitsToDouble(BinaryUtils.readLong(data, 25));
        byte secondMode = BinaryUtils.readByte(data, 33);
        double secondValue = Double.longBitsToDouble(BinaryUtils.readLong(data, 34));
        return new RateCurve(type, from, to, step, firstMode, firstValue, secondMode, secondValue);
    }

    public final boolean isReady() { return hasData; }
    public final Tariff getTariff() { return tariff; }
    public final String getHeading() { return heading; }
    public final double getXPos() { return xPos; }
    public final double getYPos() { return yPos; }
    public final Vector getPoints() { return points; }
    public final byte getKind() { return kind; }
    public final double getParam() { return param; }
    public final String getName() { return name; }
    public final int getCount() { return count; }
    public final RateCurve getStartCurve() { return startCurve; }
    public final RateCurve getEndCurve() { return endCurve; }
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    public final boolean isFlagA() { return flagA; }
    public final boolean isFlagB() { return flagB; }
    public final boolean isFlag() { return flag; }
    public final double getScale() { return scale; }
    public final boolean isFlagC() { return flagC; }
    public final boolean hasExtra() { return hasExtra; }
    public final String getTag() { return tag; }
    public final byte getStyle() { return style; }
    public final double getWeight() { return weight; }
    public final int getCode() { return code; }
}
