package unnamed;

import java.util.Vector;

import FenmeTor.TerminalException;

public class GameSettings {
    private boolean flagA;
    private double valueB;
    private double valueC;
    private Vector list;
    private double valueE;
    private double valueF;
    private int sizeG;
    private int sizeH;
    private int countI;
    private int countJ;
    private boolean flagK;
    private double valueL;
    private double valueM;
    private double valueN;
    private double valueO;
    private double valueP;
    private boolean flagQ;

    /**
     * Arguments are stored out of name order: d4 goes to valueP, and d5..d7 go to valueM..valueO.
     */
    private GameSettings(Vector vector, double d, double d2, int i, int i2, boolean z, double d3, double d4, double d5, double d6, double d7, int i3, int i4, boolean z2, double d8, double d9) {
        this.list = vector;
        this.valueE = d;
        this.valueF = d2;
        this.sizeG = i;
        this.sizeH = i2;
        this.flagK = z;
        this.valueL = d3;
        this.valueP = d4;
        this.valueM = d5;
        this.valueN = d6;
        this.valueO = d7;
        this.countI = i3;
        this.countJ = i4;
        this.flagA = z2;
        this.valueB = d8;
        this.valueC = d9;
    }

    /**
     * z2 here sets flagQ, while z3 is passed on and becomes flagA.
     */
    public GameSettings(Vector vector, double d, double d2, int i, int i2, boolean z, double d3, double d4, double d5, double d6, double d7, int i3, int i4, boolean z2, boolean z3, double d8, double d9) {
        this(vector, d, d2, i, i2, z, d3, d4, d5, d6, d7, i3, i4, z3, d8, d9);
        this.flagQ = z2;
    }

    public final Vector getList() {
        return this.list;
    }

    public final double getValueE() {
        return this.valueE;
    }

    public final double getValueF() {
        return this.valueF;
    }

    public final int getSizeG() {
        return this.sizeG;
    }

    public final int getSizeH() {
        return this.sizeH;
    }

    public final int getCountI() {
        return this.countI;
    }

    public final int getCountJ() {
        return this.countJ;
    }

    public final boolean isFlagK() {
        return this.flagK;
    }

    public final double getValueL() {
        return this.valueL;
    }

    public final double getValueM() {
        return this.valueM;
    }

    public final double getValueN() {
        return this.valueN;
    }

    public final double getValueO() {
        return this.valueO;
    }

    public final double getValueP() {
        return this.valueP;
    }

    public final boolean isFlagQ() {
        return this.flagQ;
    }

    public final boolean isFlagA() {
        return this.flagA;
    }

    public final double getValueB() {
        return this.valueB;
    }

    public final double getValueC() {
        return this.valueC;
    }

    public GameSettings() {
    }

    /**
     * Checks a 5-byte header. Byte 0 must be 42, bytes 1-2 hold the total length as an unsigned
     * short and must equal the array length, and bytes 3-4 give the packet type. Each failure
     * throws its own code (231, 233, 232).
     */
    public static Packet parse(byte[] bArr) {
        try {
            if (bArr.length < 5) {
                throw new TerminalException(231, -1);
            } else if (bArr[0] != 42) {
                throw new TerminalException(233, -1);
            } else if (BinaryUtils.readUnsignedShort(bArr, 1) != bArr.length) {
                throw new TerminalException(232, -1);
            } else {
                int readUnsignedShort = BinaryUtils.readUnsignedShort(bArr, 3);
                try {
                    switch (readUnsignedShort) {
                        case 1:
                            return new ProfileData(bArr);
                        case 2:
                            return new DataPacket2(bArr);
                        case 3:
                            return new TimeRecord(bArr);
                        case 4:
                            // Type 4 ignores the payload, unlike 4095 below, which builds from the
                            // full buffer.
                            return new DefaultPacket((byte) 4);
                        case 6:
                            return new ProfilePacket(bArr);
                        case 13:
                            return new ShapeRecord(bArr);
                        case 15:
                            return new DataPacket(bArr);
                        case 17:
                            return new ChannelPacket(bArr);
                        case 19:
                            return new ParsedRecord(bArr);
                        case 20:
                            return new Record20(bArr);
                        case 21:
                            return new ProfileRecord(bArr);
                        case 24:
                            return new ItemListPacket(bArr);
                        case 32:
                            byte[] bArr2 = bArr;
                            // Type 32 needs a zero short at offset 10 and picks its subtype from
                            // the int at offset 14. Unknown subtypes fall back to ServerResponse.
                            if (BinaryUtils.readUnsignedShort(bArr2, 10) != 0) {
                                throw new TerminalException("PacketSetState. Неверная структура пакета данных");
                            }
                            switch (BinaryUtils.readInt(bArr2, 14)) {
                                case 6:
                                    return new ScheduleInfo(bArr2);
                                case 17:
                                    return new ResultBuilder(bArr2);
                                case 18:
                                    return new RecordParser2(bArr2);
                                case 20:
                                    return new RecordParser(bArr2);
                                case 22:
                                    return new ResponseReader(bArr2);
                                case 23:
                                    return new RecordLoader(bArr2);
                                default:
                                    return new ServerResponse(bArr2);
                            }
                        case 51:
                            return new FlagRecord(bArr);
                        case 60:
                            return new PlayerAsset(bArr);
                        case 62:
                            return new ArrayListResponse(bArr);
                        case 64:
                            return new ItemData(bArr);
                        case 66:
                            return new ResponsePacket(bArr);
                        case 68:
                            return new RecordInfo(bArr);
                        case 70:
                            return new StatusInfo(bArr);
                        case 73:
                            return new LevelInfo(bArr);
                        case 75:
                            return new SessionInfoPacket(bArr);
                        case 76:
                            return new LoginInfoPacket(bArr);
                        case 4095:
                            return new DefaultPacket(bArr);
                        default:
                            throw new TerminalException(new StringBuffer("Получен не поддерживаемый тип пакета: ").append(readUnsignedShort).toString());
                    }
                } catch (Exception e) {
                    // Failures from the packet constructors are printed and rethrown as a
                    // TerminalException carrying the original message.
                    Exception e2 = e;
                    e2.printStackTrace();
                    throw new TerminalException(new StringBuffer("Ошибка при разборе пакета с сервера: ").append(e2.getMessage()).toString());
                }
            }
        } catch (Throwable th) {
            // Every throwable, checked or not, leaves unchanged even though parse declares
            // nothing.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so nothing is converted. The RuntimeException return
        // type only lets callers write throw rethrow(...) and satisfy the compiler.
        throw (T) thrown;
    }
}
