/*
 * Builds the login request body: credentials, a code, the local clock, client capability flags and
 * sound-resource flags, then one block for each order stage still pending in the OrderStore. The
 * constructor stores the inputs, and buildBody appends tagged fields to the vector the superclass
 * produces, walking the store with getFirstStage and nextStage. Any failure during the build is
 * logged and yields null instead of a partial body.
 */
package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.Settings;

import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public final class LoginPacket extends Packet {

    private String login;
    private String password;
    private int code;
    private OrderStore orderStore;

    /**
     * Login and password must be non-null, or a TerminalException with resource string 206 is
     * thrown. The defaults set before the check are overwritten on success. orderStore may be
     * null, in which case no journal blocks are added.
     */
    public LoginPacket(String login, String password, int code, OrderStore orderStore) throws TerminalException {
        super((byte) 0);
        command = 0;
        this.login = "";
        this.password = "";
        this.code = -1;
        if (login != null && password != null) {
            this.login = login;
            this.password = password;
            this.code = code;
            this.orderStore = orderStore;
        } else throw new TerminalException(ResourceStore.getString((short) 206));
    }

    protected final Vector buildBody() {
        try {
            // Fields are appended after whatever the superclass body already holds, each encoded
            // with its numeric tag by PacketCodec.
            Vector vectorItem = super.buildBody();

            vectorItem.addElement(PacketCodec.encodeStringField((byte) 0, login));
            vectorItem.addElement(PacketCodec.encodeStringField((byte) 1, password));
            vectorItem.addElement(PacketCodec.encodeIntField((byte) 2, code));
            // getRawOffset ignores daylight saving. With a raw offset of +3 hours (10800000 ms),
            // the value sent is the UTC millisecond count plus 10800000.
            long localTime = System.currentTimeMillis() + (long) TimeZone.getDefault().getRawOffset();

            vectorItem.addElement(PacketCodec.encodeLongField((byte) 3, localTime));
            vectorItem.addElement(PacketCodec.encodeStringField((byte) 5, "1.34.0.5"));
            vectorItem.addElement(PacketCodec.encodeByteField((byte) 6, (byte) 1));
            // If setting 67 is missing or 0, field 7 is sent as 0; any other value sends 1.
            if (Settings.getInstance().getIntOr(67, 0) == 0) vectorItem.addElement(PacketCodec.encodeByteField((byte) 7, (byte) 0));
            else vectorItem.addElement(PacketCodec.encodeByteField((byte) 7, (byte) 1));
            vectorItem.addElement(PacketCodec.encodeByteField((byte) 8, (byte) (RequestQueue.hasGpsFix() ? 1 : 0)));
            vectorItem.addElement(PacketCodec.encodeIntField((byte) 9, ResourceStore.getInt((short) 20007, 0)));

            // The supported sound format decides the resource id, checked in the order mp3, wav,
            // midi. A device with both wav and midi gets 10200; with none of them the id stays 0.
            int mediaId = 0;

            if (SoundPlayer.mp3Supported) mediaId = 10100;
            else if (SoundPlayer.wavSupported) mediaId = 10200;
            else if (SoundPlayer.midiSupported) mediaId = 10300;
            MediaResource resource = ResourceStore.getData((short) mediaId);

            byte flags;

            // The block is written as 10 and then 3, the same shape as the journal blocks below,
            // followed by the id and one flag byte. That byte comes from the resource, or is 0
            // when the resource is missing. If no format is supported and resource 0 is missing,
            // no block is added.
            if (resource != null) {
                flags = resource.flags;
                byte[] mediaBytes = PacketCodec.concat(new byte[][] {PacketCodec.encodeShort(10), PacketCodec.encodeShort(3), PacketCodec.encodeShort(mediaId), new byte[] {flags}});

                vectorItem.addElement(mediaBytes);
            } else if (mediaId > 0) {
                byte[] mediaBytes = PacketCodec.concat(new byte[][] {PacketCodec.encodeShort(10), PacketCodec.encodeShort(3), PacketCodec.encodeShort(mediaId), new byte[] {0}});

                vectorItem.addElement(mediaBytes);
            }

            resource = ResourceStore.getData((short) 20000);

            // Fields 11, 12 and 13 carry the flags of resources 20000, 20001 and 20003, or 0 when
            // a resource is missing, so all three fields are always present.
            if (resource == null) {
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 11, (byte) 0));
            } else {
                flags = resource.flags;
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 11, flags));
            }
            resource = ResourceStore.getData((short) 20001);
            if (resource == null) {
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 12, (byte) 0));
            } else {
                flags = resource.flags;
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 12, flags));
            }
            resource = ResourceStore.getData((short) 20003);
            if (resource == null) {
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 13, (byte) 0));
            } else {
                flags = resource.flags;
                vectorItem.addElement(PacketCodec.encodeByteField((byte) 13, flags));
            }

            // one journal block per pending order stage
            if (orderStore != null) {
                // The walk starts at the lowest pending stage and asks nextStage for the next
                // higher one, so each stage appears at most once and in ascending order. With
                // stages 2, 5 and 7 pending, the blocks come out as 2, 5, 7.
                byte stage = orderStore.getFirstStage();

                while (stage != (byte) 0) {
                    byte current = stage;
                    int length = 0;
                    Vector blockParts = new Vector();
                    byte[] entry;
                    long time;

                    // Stage 7 carries the fare record and its measurements. Every other stage
                    // carries only a timestamp.
                    if (current == 7) {
                        FareRecord record = orderStore.buildRecord();
                        double valueE = record.getAmountDue();
                        long valueEBits = Double.doubleToLongBits(valueE);
                        byte[] valueEBytes = PacketCodec.encodeLong(valueEBits);
                        double valueF = record.getDelayFee();
                        long valueFBits = Double.doubleToLongBits(valueF);
                        byte[] valueFBytes = PacketCodec.encodeLong(valueFBits);
                        int sizeG = record.getFreeDelayMinutes();
                        byte[] sizeGBytes = PacketCodec.encodeInt(sizeG);
                        int sizeH = record.getPaidDelayMinutes();
                        byte[] sizeHBytes = PacketCodec.encodeInt(sizeH);
                        boolean flagK = record.isMetered();
                        byte[] flagKBytes = new byte[] {flagK ? (byte) 1 : 0};
                        double valueI = record.getEnteredAmount();
                        long valueIBits = Double.doubleToLongBits(valueI);
                        byte[] valueIBytes = PacketCodec.encodeLong(valueIBits);
                        double valueM = record.getMeterTimeFare();
                        long valueMBits = Double.doubleToLongBits(valueM);
                        byte[] valueMBytes = PacketCodec.encodeLong(valueMBits);
                        double valueK = record.getMeterDistanceFare();
                        long valueKBits = Double.doubleToLongBits(valueK);
                        byte[] valueKBytes = PacketCodec.encodeLong(valueKBits);
                        double valueJ = record.getMeterWaitFare();
                        long valueJBits = Double.doubleToLongBits(valueJ);
                        byte[] valueJBytes = PacketCodec.encodeLong(valueJBits);
                        double valueL = record.getMeterTotal();
                        long valueLBits = Double.doubleToLongBits(valueL);
                        byte[] valueLBytes = PacketCodec.encodeLong(valueLBits);
                        int countI = record.getTimerMinutes();
                        byte[] countIBytes = PacketCodec.encodeInt(countI);
                        boolean flagN = record.isFinalSent();
                        byte[] flagNBytes = new byte[] {flagN ? (byte) 1 : 0};
                        boolean flagA = record.isAcknowledged();
                        byte[] flagABytes = new byte[] {flagA ? (byte) 1 : 0};
                        double valueP = record.getLimit();
                        long valuePBits = Double.doubleToLongBits(valueP);
                        byte[] valuePBytes = PacketCodec.encodeLong(valuePBits);
                        double valueQ = record.getPrepaidAmount();
                        long valueQBits = Double.doubleToLongBits(valueQ);
                        byte[] valueQBytes = PacketCodec.encodeLong(valueQBits);

                        // The entry starts with the stage byte and the order id, followed by the
                        // fare values in a fixed order the receiver must match. Each double is
                        // sent as its raw long bits.
                        entry = PacketCodec.concat(new byte[][] {new byte[] {current}, PacketCodec.encodeInt(orderStore.getOrderId()), valueEBytes, valueFBytes, sizeGBytes, sizeHBytes, flagKBytes, valueIBytes, valueMBytes, valueKBytes, valueJBytes, valueLBytes, countIBytes, flagNBytes, flagABytes, valuePBytes, valueQBytes});
                        blockParts.addElement(entry);
                        if (record.getExtras() != null) {
                            Enumeration measurements = record.getExtras().elements();

                            // Each extra measurement adds its label, its state as an int and its
                            // amount as double bits, all inside the same stage 7 block.
                            while (measurements.hasMoreElements()) {
                                Numeric measurement = (Numeric) measurements.nextElement();
                                byte[] labelBytes = PacketCodec.encodeString(measurement.label);
                                int value = measurement.getState();
                                byte[] valueBytes = PacketCodec.encodeInt(value);
                                double scale = measurement.getAmount();
                                long scaleBits = Double.doubleToLongBits(scale);
                                byte[] scaleBytes = PacketCodec.encodeLong(scaleBits);

                                entry = PacketCodec.concat(new byte[][] {labelBytes, valueBytes, scaleBytes});
                                blockParts.addElement(entry);
                            }
                        }
                    } else {
                        switch (current) {
                        case 1:
                            time = orderStore.getOrderTime();
                            break;
                        case 2:
                            time = orderStore.getStage2Time();
                            break;
                        case 3:
                            time = orderStore.getStage3Time();
                            break;
                        case 4:
                            time = orderStore.getStage4Time();
                            break;
                        case 5:
                            time = orderStore.getStage5Time();
                            break;
                        case 6:
                            time = orderStore.getStage6Time();
                            break;
                        // A stage outside 1 to 6 lands here. The Exception aborts the whole body,
                        // and the catch below returns null.
                        default:
                            throw new Exception("В журнале выполнения заказа данная информация не имеет отметки времени: " + current);
                        }
                        entry = PacketCodec.concat(new byte[][] {new byte[] {current}, PacketCodec.encodeInt(orderStore.getOrderId()), PacketCodec.encodeLong(time)});
                        blockParts.addElement(entry);
                    }
                    // The length short counts the bytes of every entry in this block. It is summed
                    // before any entry is appended, so the block is written as type 4, then the
                    // length, then the entries.
                    for (int n = 0; n < blockParts.size(); n++) length += ((byte[]) blockParts.elementAt(n)).length;

                    vectorItem.addElement(PacketCodec.encodeShort(4));
                    vectorItem.addElement(PacketCodec.encodeShort(length));
                    for (int n = 0; n < blockParts.size(); n++) vectorItem.addElement(blockParts.elementAt(n));

                    blockParts.removeAllElements();
                    // Passing the current stage makes nextStage skip it and every lower stage.
                    stage = orderStore.nextStage(current);
                }
            }
            return vectorItem;
        } catch (Exception e) {
            // Every exception, including the stage check above, is logged with the command number
            // and makes the method return null.
            ErrorLog.reportError(TextUtil.fillPlaceholder("Ошибка при формировании пакета ({0})", String.valueOf(getCommand())), e);
            return null;
        }
    }
}
