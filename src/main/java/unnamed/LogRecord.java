/*
 * Outgoing packet with command 50 that collects encoded log fields in records. addTimedEntry
 * writes a type, an id and an optional timestamp. addPositionEntry and addFareEntry call it with
 * type 3 or type 7 and then add their own data. Several entries can be added, each adding its own
 * sequence of fields. buildBody adds the records after the base body in the order they were added.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class LogRecord extends Packet implements FormPacket {
    private Vector records;

    public LogRecord() {
        super((byte) 0);
        this.command = 50;
        this.records = new Vector();
    }

    /**
     * The type goes in field 0 and the id in field 2. A time of -1 means no field 1 is written.
     */
    public final void addTimedEntry(int id, byte type, long time) {
        this.records.addElement(PacketCodec.encodeByteField(0, type));
        this.records.addElement(PacketCodec.encodeIntField(2, id));
        if (time != -1L) {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTime(new Date(time));
            // second, minute, hour, day, month and year since 2000
            byte[] stamp = new byte[8];
            // Bytes 6 and 7 stay zero, and the eight bytes are then read back as one long. For
            // example, a time of 14:05:30 fills the first three bytes with 30, 5 and 14.
            stamp[0] = (byte) calendar.get(Calendar.SECOND);
            stamp[1] = (byte) calendar.get(Calendar.MINUTE);
            stamp[2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            stamp[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from 0, so January is stored as 1.
            stamp[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
            // Years up to 2000 are stored as 0.
            if (calendar.get(Calendar.YEAR) > 2000) {
                stamp[5] = (byte) (calendar.get(Calendar.YEAR) - 2000);
            } else {
                stamp[5] = 0;
            }

            records.addElement(PacketCodec.encodeLongField(1,
                    BinaryUtils.readLong(stamp, 0)));
        }

    }

    /**
     * Records the entry as type 3 and keeps x and y in the packet's inherited coordinate fields
     * rather than in records.
     */
    public final void addPositionEntry(int id, byte type, long time,
                                       double x, double y) {
        this.addTimedEntry(id, (byte) 3, time);
        this.coordX = x;
        this.coordY = y;
    }

    /**
     * Writes a type-7 entry with no timestamp. With no fare record only fields 0 and 2 are written.
     * Fields 17 to 19 (the meter's parts) are added only when the order was metered.
     */
    public final void addFareEntry(int id, byte type, FareRecord fare) {
        this.addTimedEntry(id, (byte) 7, -1L);
        if (fare != null) {
            // The int casts drop any fraction or high bits of the fare amounts.
            records.addElement(PacketCodec.encodeIntField(4,
                    (int) fare.getAmountDue()));
            records.addElement(PacketCodec.encodeIntField(5,
                    (int) fare.getDelayFee()));
            records.addElement(PacketCodec.encodeIntField(6,
                    fare.getFreeDelayMinutes()));
            records.addElement(PacketCodec.encodeIntField(7,
                    fare.getPaidDelayMinutes()));
            records.addElement(PacketCodec.encodeByteField(8,
                    fare.isMetered() ? (byte) 1 : 0));
            records.addElement(PacketCodec.encodeIntField(9, (int) fare.getMeterTotal()));
            records.addElement(PacketCodec.encodeIntField(16, (int) fare.getLimit()));
            records.addElement(PacketCodec.encodeByteField(10,
                    fare.isAcknowledged() ? (byte) 1 : 0));
            records.addElement(PacketCodec.encodeIntField(11, (int) fare.getEnteredAmount()));
            records.addElement(PacketCodec.encodeIntField(12, (int) fare.getPrepaidAmount()));
            records.addElement(PacketCodec.encodeIntField(20,
                    fare.getTimerMinutes()));
            records.addElement(PacketCodec.encodeIntField(21,
                    fare.getWaitMinutes()));
            if (fare.isMetered()) {
                records.addElement(PacketCodec.encodeIntField(17,
                        (int) fare.getMeterTimeFare()));
                records.addElement(PacketCodec.encodeIntField(18,
                        (int) fare.getMeterDistanceFare()));
                records.addElement(PacketCodec.encodeIntField(19,
                        (int) fare.getMeterWaitFare()));
            }

            if (fare.getExtras() != null) {
                Enumeration items = fare.getExtras().elements();

                while (items.hasMoreElements()) {
                    Numeric item = (Numeric) items.nextElement();
                    byte[] entry;
                    // Each extra becomes a raw 20-byte record. Shorts 3 and 16 sit at offsets 0
                    // and 2, the index at 4, the state at 8 and the amount's double bits at 12.
                    BinaryUtils.writeShort(entry = new byte[20], 0, 3);
                    BinaryUtils.writeShort(entry, 2, 16);
                    BinaryUtils.writeUnsignedInt(entry, 4, item.getIndex());
                    BinaryUtils.writeUnsignedInt(entry, 8, item.getState());
                    BinaryUtils.writeLong(entry, 12,
                            Double.doubleToLongBits(item.getAmount()));
                    records.addElement(entry);
                }
            }
        }
    }

    /**
     * records is not cleared, so every call to buildBody includes every entry added so far.
     */
    protected final Vector buildBody() {
        Vector body = super.buildBody();
        Enumeration entries = this.records.elements();

        while (entries.hasMoreElements()) {
            body.addElement(entries.nextElement());
        }

        return body;
    }
}
