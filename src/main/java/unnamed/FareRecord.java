/*
 * Holds one set of fare figures, namely amounts, delay and wait minutes, meter parts, a limit and
 * flags, set once through a constructor and read back through getters. The static parse does not
 * use those fields; it turns a raw server frame into a Packet. It checks the five-byte header,
 * reads the packet type and hands the whole array to the matching packet class. Every failure
 * leaves parse as an exception, either a TerminalException built here or the original throwable
 * passed on unchanged by rethrow.
 */
package unnamed;

import java.util.Vector;

import FenmeTor.TerminalException;

public class FareRecord {
    private boolean acknowledged;
    private double enteredAmount;
    private double prepaidAmount;
    private Vector extras;
    private double amountDue;
    private double delayFee;
    private int freeDelayMinutes;
    private int paidDelayMinutes;
    private int timerMinutes;
    private int waitMinutes;
    private boolean metered;
    private double meterTotal;
    private double meterTimeFare;
    private double meterDistanceFare;
    private double meterWaitFare;
    private double limit;
    /**
     * Set only by the public constructor; the private one leaves it false.
     */
    private boolean finalSent;

    /**
     * The limit comes before the meter's three parts, and the acknowledged flag after the minutes.
     */
    private FareRecord(Vector extras, double amountDue, double delayFee, int freeDelayMinutes, int paidDelayMinutes, boolean metered, double meterTotal, double limit, double meterTimeFare, double meterDistanceFare, double meterWaitFare, int timerMinutes, int waitMinutes, boolean acknowledged, double enteredAmount, double prepaidAmount) {
        this.extras = extras;
        this.amountDue = amountDue;
        this.delayFee = delayFee;
        this.freeDelayMinutes = freeDelayMinutes;
        this.paidDelayMinutes = paidDelayMinutes;
        this.metered = metered;
        this.meterTotal = meterTotal;
        this.limit = limit;
        this.meterTimeFare = meterTimeFare;
        this.meterDistanceFare = meterDistanceFare;
        this.meterWaitFare = meterWaitFare;
        this.timerMinutes = timerMinutes;
        this.waitMinutes = waitMinutes;
        this.acknowledged = acknowledged;
        this.enteredAmount = enteredAmount;
        this.prepaidAmount = prepaidAmount;
    }

    /**
     * finalSent is set here; acknowledged is passed on.
     */
    public FareRecord(Vector extras, double amountDue, double delayFee, int freeDelayMinutes, int paidDelayMinutes, boolean metered, double meterTotal, double limit, double meterTimeFare, double meterDistanceFare, double meterWaitFare, int timerMinutes, int waitMinutes, boolean finalSent, boolean acknowledged, double enteredAmount, double prepaidAmount) {
        this(extras, amountDue, delayFee, freeDelayMinutes, paidDelayMinutes, metered, meterTotal, limit, meterTimeFare, meterDistanceFare, meterWaitFare, timerMinutes, waitMinutes, acknowledged, enteredAmount, prepaidAmount);
        this.finalSent = finalSent;
    }

    /**
     * Returns the stored Vector itself, so any change a caller makes to it shows up in this
     * record.
     */
    public final Vector getExtras() {
        return this.extras;
    }

    public final double getAmountDue() {
        return this.amountDue;
    }

    public final double getDelayFee() {
        return this.delayFee;
    }

    public final int getFreeDelayMinutes() {
        return this.freeDelayMinutes;
    }

    public final int getPaidDelayMinutes() {
        return this.paidDelayMinutes;
    }

    public final int getTimerMinutes() {
        return this.timerMinutes;
    }

    public final int getWaitMinutes() {
        return this.waitMinutes;
    }

    public final boolean isMetered() {
        return this.metered;
    }

    public final double getMeterTotal() {
        return this.meterTotal;
    }

    public final double getMeterTimeFare() {
        return this.meterTimeFare;
    }

    public final double getMeterDistanceFare() {
        return this.meterDistanceFare;
    }

    public final double getMeterWaitFare() {
        return this.meterWaitFare;
    }

    public final double getLimit() {
        return this.limit;
    }

    public final boolean isFinalSent() {
        return this.finalSent;
    }

    public final boolean isAcknowledged() {
        return this.acknowledged;
    }

    public final double getEnteredAmount() {
        return this.enteredAmount;
    }

    public final double getPrepaidAmount() {
        return this.prepaidAmount;
    }

    /**
     * Leaves every field at its Java default: zero amounts and minutes, false flags and a null
     * extras Vector.
     */
    public FareRecord() {
    }

    public static Packet parse(byte[] data) {
        try {
            // Byte 0 must be 42, the unsigned short at offset 1 must equal the length of the whole
            // array, and the unsigned short at offset 3 is the packet type. Arrays shorter than 5
            // bytes fail before any of these reads. A null array fails at the length check with a
            // NullPointerException, which rethrow passes on unchanged.
            if (data.length < 5) {
                throw new TerminalException(231, -1);
            } else if (data[0] != 42) {
                throw new TerminalException(233, -1);
            } else if (BinaryUtils.readUnsignedShort(data, 1) != data.length) {
                throw new TerminalException(232, -1);
            } else {
                int packetType = BinaryUtils.readUnsignedShort(data, 3);
                // Each case either returns or throws, so no case falls through to the next, and
                // any type not listed ends in the default exception.
                try {
                    switch (packetType) {
                        case 1:
                            return new ProfileData(data);
                        case 2:
                            return new LogonRefusedPacket(data);
                        case 3:
                            return new ServerTimePacket(data);
                        case 4:
                            // Type 4 builds its packet from the type alone and ignores the rest of
                            // the frame, while 4095 passes the data on.
                            return new DefaultPacket((byte) 4);
                        case 6:
                            return new ServerMessagePacket(data);
                        case 13:
                            return new OrderPacket(data);
                        case 15:
                            return new ResourcesPacket(data);
                        case 17:
                            return new TableRowsPacket(data);
                        case 19:
                            return new InputFormPacket(data);
                        case 20:
                            return new TablePacket(data);
                        case 21:
                            return new SearchFormPacket(data);
                        case 24:
                            return new SearchResultsPacket(data);
                        case 32:
                            // Type 32 needs a zero short at offset 10 and picks its subtype from
                            // the int at offset 14. Unknown subtypes fall back to StatePacket.
                            if (BinaryUtils.readUnsignedShort(data, 10) != 0) {
                                throw new TerminalException("PacketSetState. Неверная структура пакета данных");
                            }
                            switch (BinaryUtils.readInt(data, 14)) {
                                case 6:
                                    return new OrderStatePacket(data);
                                case 17:
                                    return new MenuStatePacket(data);
                                case 18:
                                    return new QuestionStatePacket(data);
                                case 20:
                                    return new InputStatePacket(data);
                                case 22:
                                    return new CountdownStatePacket(data);
                                case 23:
                                    return new SearchStatePacket(data);
                                default:
                                    return new StatePacket(data);
                            }
                        case 51:
                            return new PickupClockPacket(data);
                        case 60:
                            return new RowUpdatePacket(data);
                        case 62:
                            return new PhrasesPacket(data);
                        case 64:
                            return new ListPacket(data);
                        case 66:
                            return new NoticePacket(data);
                        case 68:
                            return new ListTitlePacket(data);
                        case 70:
                            return new JournalAckPacket(data);
                        case 73:
                            return new OrderCommandPacket(data);
                        case 75:
                            return new SessionEndPacket(data);
                        case 76:
                            return new UpdateLinkPacket(data);
                        case 4095:
                            return new DefaultPacket(data);
                        default:
                            throw new TerminalException(new StringBuffer("Получен не поддерживаемый тип пакета: ").append(packetType).toString());
                    }
                } catch (Exception e) {
                    // Failures from the packet constructors are printed and rethrown as a
                    // TerminalException carrying the original message.
                    e.printStackTrace();
                    throw new TerminalException(new StringBuffer("Ошибка при разборе пакета с сервера: ").append(e.getMessage()).toString());
                }
            }
        } catch (Throwable th) {
            // Whatever escaped above leaves parse unchanged, whether a header TerminalException, a
            // rewrapped parse error or an Error. The throw in front of the call only tells the
            // compiler that the method ends here.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
