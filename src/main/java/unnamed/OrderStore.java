/*
 * Keeps the state of one order across restarts: its id, the time of each of seven stages with
 * ready, sent and done flags, the fare values sent with stage 7, and a position sent with stage 3.
 * The private constructor loads the record store "order". save writes every field back as a tag
 * byte followed by its value, or deletes the store when no stage is pending. Setters mark a stage
 * ready, nextStage finds pending stages in ascending order, sendPending batches them into one
 * LogRecord for ActionDispatcher, and markReceived marks stages done once they are confirmed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class OrderStore {

    /**
     * Created lazily by getInstance. The constructor loads the saved state, so the first call pays
     * for the record-store read.
     */
    private static OrderStore instance;
    private int orderId;
    private long orderTime;
    /**
     * Each stage N has a ready flag, set by its setter, plus a sent flag and a done flag, the done
     * flag being set by markReceived. A stage is pending only while it is ready and neither sent
     * nor done.
     */
    private boolean stage1Ready;
    private boolean stage1Sent;
    private boolean stage1Done;
    private long stage2Time;
    private boolean stage2Ready;
    private boolean stage2Sent;
    private boolean stage2Done;
    private long stage3Time;
    private boolean stage3Ready;
    private boolean stage3Sent;
    private boolean stage3Done;
    private long stage5Time;
    private boolean stage5Ready;
    private boolean stage5Sent;
    private boolean stage5Done;
    private long stage4Time;
    private boolean stage4Ready;
    private boolean stage4Sent;
    private boolean stage4Done;
    private long stage6Time;
    private boolean stage6Ready;
    private boolean stage6Sent;
    private boolean stage6Done;
    private boolean finalSent;
    private boolean stage7Ready;
    private boolean stage7Sent;
    private boolean stage7Done;
    private double enteredAmount;
    private boolean acknowledged;
    private double prepaidAmount;
    /**
     * Extra fare entries, read back as Numeric in writeEntries. Null until setEntries is called or
     * tag 23 is loaded.
     */
    private Vector entries;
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
    private double latitude;
    private double longitude;
    private static Object lock = new Object();
    /**
     * syncing guards sendPending against re-entry. lastSyncTime holds the getAdjustedTime of the
     * last enqueued batch and feeds isStale.
     */
    private boolean syncing = false;
    private long lastSyncTime = 0L;


    public static OrderStore getInstance() {
        if (instance == null) instance = new OrderStore();

        return instance;
    }

    private OrderStore() {
        load();
    }


    /**
     * reset runs first, so any tag missing from the stored data keeps its default value, such as
     * orderId -1.
     */
    private void load() {
        reset();

        DataInputStream stream = BinaryUtils.readRecordStore("order", "1");

        if (stream != null) {
            try {
                // Fields are read by tag, so their order in the stream does not matter, which is
                // why save can write them in a different order. Reading stops when no bytes
                // remain. An EOFException in the middle of a value ends the load, keeping what was
                // read so far.
                while (stream.available() > 0) {
                    int tag = stream.readUnsignedByte();

                    switch (tag) {
                        case 0:
                            orderId = stream.readInt();
                            break;
                        case 1:
                            orderTime = stream.readLong();
                            break;
                        case 2:
                            stage1Ready = stream.readBoolean();
                            break;
                        case 3:
                            stage1Sent = stream.readBoolean();
                            break;
                        case 4:
                            stage1Done = stream.readBoolean();
                            break;
                        case 5:
                            stage2Time = stream.readLong();
                            break;
                        case 6:
                            stage2Ready = stream.readBoolean();
                            break;
                        case 7:
                            stage2Sent = stream.readBoolean();
                            break;
                        case 8:
                            stage2Done = stream.readBoolean();
                            break;
                        case 9:
                            stage3Time = stream.readLong();
                            break;
                        case 10:
                            stage3Ready = stream.readBoolean();
                            break;
                        case 11:
                            stage3Sent = stream.readBoolean();
                            break;
                        case 12:
                            stage3Done = stream.readBoolean();
                            break;
                        case 13:
                            stage4Time = stream.readLong();
                            break;
                        case 14:
                            stage4Ready = stream.readBoolean();
                            break;
                        case 15:
                            stage4Sent = stream.readBoolean();
                            break;
                        case 16:
                            stage4Done = stream.readBoolean();
                            break;
                        case 17:
                            stage6Time = stream.readLong();
                            break;
                        case 18:
                            stage6Ready = stream.readBoolean();
                            break;
                        case 19:
                            stage6Sent = stream.readBoolean();
                            break;
                        case 20:
                            stage6Done = stream.readBoolean();
                            break;
                        case 21:
                            stage7Sent = stream.readBoolean();
                            break;
                        case 22:
                            stage7Done = stream.readBoolean();
                            break;
                        case 37:
                            stage5Time = stream.readLong();
                            break;
                        case 38:
                            stage5Ready = stream.readBoolean();
                            break;
                        case 39:
                            stage5Sent = stream.readBoolean();
                            break;
                        case 40:
                            stage5Done = stream.readBoolean();
                            break;
                        // Tag 23 repeats once per extra entry, each carrying index, state and
                        // amount in the order writeEntries writes them.
                        case 23:
                            int index = stream.readInt();
                            double state = stream.readDouble();
                            double amount = stream.readDouble();

                            if (entries == null) entries = new Vector();

                            entries.addElement(new StoredExtra(index, null, amount, state));
                            break;
                        case 24:
                            amountDue = stream.readDouble();
                            break;
                        case 25:
                            delayFee = stream.readDouble();
                            break;
                        case 26:
                            freeDelayMinutes = stream.readInt();
                            break;
                        case 27:
                            paidDelayMinutes = stream.readInt();
                            break;
                        case 28:
                            metered = stream.readBoolean();
                            break;
                        case 29:
                            meterTotal = stream.readDouble();
                            break;
                        case 30:
                            limit = stream.readDouble();
                            break;
                        case 31:
                            stage7Ready = stream.readBoolean();
                            break;
                        case 32:
                            meterTimeFare = stream.readDouble();
                            break;
                        case 33:
                            meterDistanceFare = stream.readDouble();
                            break;
                        case 34:
                            meterWaitFare = stream.readDouble();
                            break;
                        case 35:
                            timerMinutes = stream.readInt();
                            break;
                        case 36:
                            waitMinutes = stream.readInt();
                            break;
                        case 41:
                            acknowledged = stream.readBoolean();
                            break;
                        case 42:
                            enteredAmount = stream.readDouble();
                            break;
                        case 43:
                            prepaidAmount = stream.readDouble();
                            break;
                        case 44:
                            latitude = stream.readDouble();
                            break;
                        case 45:
                            longitude = stream.readDouble();
                            break;
                    }
                }
                // A stored stage 6 with no stage 7 queues stage 7 and sets finalSent, which
                // buildRecord passes into the fare record.
                if (stage6Ready && !stage7Ready) {
                    finalSent = true;
                    stage7Ready = true;
                }
            } catch (EOFException e) {
                // execution ended because of EOF
            } catch (Exception exception) {
                // Other errors are logged, and the fields read before the error stay in place.
                ErrorLog.logException(exception);
            }
        }
    }

    /**
     * Returns every field to its empty state: orderId -1, all times 0, all flags false, all
     * amounts 0 and no entries. syncing and lastSyncTime are left as they are.
     */
    public final void reset() {
        orderId = -1;
        orderTime = 0L;
        stage1Ready = false;
        stage1Sent = false;
        stage1Done = false;
        stage2Time = 0L;
        stage2Ready = false;
        stage2Sent = false;
        stage2Done = false;
        stage3Time = 0L;
        stage3Ready = false;
        stage3Sent = false;
        stage3Done = false;
        latitude = 0.0D;
        longitude = 0.0D;
        stage5Time = 0L;
        stage5Ready = false;
        stage5Sent = false;
        stage5Done = false;
        stage4Time = 0L;
        stage4Ready = false;
        stage4Sent = false;
        stage4Done = false;
        stage6Time = 0L;
        stage6Ready = false;
        stage6Sent = false;
        stage6Done = false;
        finalSent = false;
        stage7Ready = false;
        stage7Sent = false;
        stage7Done = false;
        entries = null;
        amountDue = 0.0D;
        delayFee = 0.0D;
        freeDelayMinutes = 0;
        paidDelayMinutes = 0;
        timerMinutes = 0;
        waitMinutes = 0;
        metered = false;
        meterTotal = 0.0D;
        meterTimeFare = 0.0D;
        meterDistanceFare = 0.0D;
        meterWaitFare = 0.0D;
        limit = 0.0D;
        enteredAmount = 0.0D;
        acknowledged = false;
        prepaidAmount = 0.0D;
    }

    public final void save() {
        // When nothing is pending the store is deleted rather than written, so a saved order
        // exists only while some stage is ready and neither sent nor done.
        byte firstStage = nextStage((byte) 0);

        if (firstStage == 0) {
            BinaryUtils.deleteStore("order");

            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            // Each value is preceded by its tag byte, matching the cases in load. A new field
            // needs the same new tag in both places.
            out.writeByte(0);
            out.writeInt(orderId);
            out.writeByte(1);
            out.writeLong(orderTime);
            out.writeByte(2);
            out.writeBoolean(stage1Ready);
            out.writeByte(3);
            out.writeBoolean(stage1Sent);
            out.writeByte(4);
            out.writeBoolean(stage1Done);
            out.writeByte(5);
            out.writeLong(stage2Time);
            out.writeByte(6);
            out.writeBoolean(stage2Ready);
            out.writeByte(7);
            out.writeBoolean(stage2Sent);
            out.writeByte(8);
            out.writeBoolean(stage2Done);
            out.writeByte(9);
            out.writeLong(stage3Time);
            out.writeByte(10);
            out.writeBoolean(stage3Ready);
            out.writeByte(11);
            out.writeBoolean(stage3Sent);
            out.writeByte(12);
            out.writeBoolean(stage3Done);
            out.writeByte(13);
            out.writeLong(stage4Time);
            out.writeByte(14);
            out.writeBoolean(stage4Ready);
            out.writeByte(15);
            out.writeBoolean(stage4Sent);
            out.writeByte(16);
            out.writeBoolean(stage4Done);

            out.writeByte(37);
            out.writeLong(stage5Time);
            out.writeByte(38);
            out.writeBoolean(stage5Ready);
            out.writeByte(39);
            out.writeBoolean(stage5Sent);
            out.writeByte(40);
            out.writeBoolean(stage5Done);

            out.writeByte(17);
            out.writeLong(stage6Time);
            out.writeByte(18);
            out.writeBoolean(stage6Ready);
            out.writeByte(19);
            out.writeBoolean(stage6Sent);
            out.writeByte(20);
            out.writeBoolean(stage6Done);

            out.writeByte(31);
            out.writeBoolean(stage7Ready);
            out.writeByte(21);
            out.writeBoolean(stage7Sent);
            out.writeByte(22);
            out.writeBoolean(stage7Done);

            writeEntries(out);

            out.writeByte(24);
            out.writeDouble(amountDue);
            out.writeByte(25);
            out.writeDouble(delayFee);
            out.writeByte(26);
            out.writeInt(freeDelayMinutes);
            out.writeByte(27);
            out.writeInt(paidDelayMinutes);
            out.writeByte(28);
            out.writeBoolean(metered);
            out.writeByte(29);
            out.writeDouble(meterTotal);
            out.writeByte(32);
            out.writeDouble(meterTimeFare);
            out.writeByte(33);
            out.writeDouble(meterDistanceFare);
            out.writeByte(34);
            out.writeDouble(meterWaitFare);
            out.writeByte(30);
            out.writeDouble(limit);
            out.writeByte(35);
            out.writeInt(timerMinutes);
            out.writeByte(36);
            out.writeInt(waitMinutes);
            out.writeByte(41);
            out.writeBoolean(acknowledged);
            out.writeByte(42);
            out.writeDouble(enteredAmount);
            out.writeByte(43);
            out.writeDouble(prepaidAmount);
            out.writeByte(44);
            out.writeDouble(latitude);
            out.writeByte(45);
            out.writeDouble(longitude);
        } catch (EOFException eofexception) {
        } catch (Exception exception) {
            ErrorLog.reportError(ResourceStore.getString((short) 176), exception);
        }

        // The record store is written even after a write error, in which case it holds only the
        // fields written before that error.
        BinaryUtils.writeRecordStore(bytes.toByteArray(), "order", "1");
    }

    /**
     * Writes nothing when there are no entries, so load leaves entries null in that case.
     */
    private void writeEntries(DataOutputStream out) throws IOException {
        if (entries == null) return;

        Enumeration elements = entries.elements();

        while (elements.hasMoreElements()) {
            Numeric extra = (Numeric) elements.nextElement();

            out.writeByte(23);
            out.writeInt(extra.index);
            out.writeDouble(extra.getState());
            out.writeDouble(extra.amount);
        }
    }

    public final int getOrderId() {
        return orderId;
    }

    public final void setOrderId(int i) {
        orderId = i;
    }

    public final long getOrderTime() {
        return orderTime;
    }

    /**
     * Each stage setter stores the time, marks the stage ready and clears its sent and done flags,
     * so a stage that was already confirmed is queued again.
     */
    public final void setOrderTime(long value) {
        orderTime = value;
        stage1Ready = true;
        stage1Sent = false;
        stage1Done = false;
    }


    public final long getStage2Time() {
        return stage2Time;
    }

    public final void setStage2Time(long l) {
        stage2Time = l;
        stage2Ready = true;
        stage2Sent = false;
        stage2Done = false;
    }

    public final long getStage3Time() {
        return stage3Time;
    }

    public final void setStage3Time(long l) {
        stage3Time = l;
        stage3Ready = true;
        stage3Sent = false;
        stage3Done = false;

        // The position is captured only while the queue is busy. Otherwise stage 3 goes out with
        // the previous latitude/longitude, which are 0 after a reset.
        if (RequestQueue.hasGpsFix()) {
            latitude = LocationTracker.getInstance().getLatitude();
            longitude = LocationTracker.getInstance().getLongitude();
        }
    }

    public final long getStage4Time() {
        return stage4Time;
    }

    public final void setStage4Time(long l) {
        stage4Time = l;
        stage4Ready = true;
        stage4Sent = false;
        stage4Done = false;
    }

    public final long getStage6Time() {
        return stage6Time;
    }

    /**
     * Unlike the other stage setters, this one saves immediately. Because stage 6 is ready by
     * then, nextStage is non-zero and the store is written rather than deleted.
     */
    public final void setStage6Time(long l) {
        stage6Time = l;
        stage6Ready = true;
        stage6Sent = false;
        stage6Done = false;
        save();
    }

    public final void setEntries(Vector vector) {
        entries = vector;
        clearStage7Flags();
    }


    /**
     * Changing a fare value sets stage 7 back to unsent and unconfirmed but does not mark it
     * ready, so stage 7 is resent only if it was already ready.
     */
    private void clearStage7Flags() {
        stage7Sent = false;
        stage7Done = false;
    }

    public final void setAmountDue(double d) {
        amountDue = d;
        clearStage7Flags();
    }

    public final void setDelayFee(double d) {
        delayFee = d;
        clearStage7Flags();
    }

    public final void setFreeDelayMinutes(int i) {
        freeDelayMinutes = i;
        clearStage7Flags();
    }

    public final void setPaidDelayMinutes(int i) {
        paidDelayMinutes = i;
        clearStage7Flags();
    }

    public final void setTimerMinutes(int i) {
        timerMinutes = i;
        clearStage7Flags();
    }

    public final void setWaitMinutes(int i) {
        waitMinutes = i;
        clearStage7Flags();
    }

    public final void setMetered(boolean value) {
        metered = value;
        clearStage7Flags();
    }

    public final void setMeterTotal(double d) {
        meterTotal = d;
        clearStage7Flags();
    }

    public final void setLimit(double d) {
        limit = d;
        clearStage7Flags();
    }

    public final byte getFirstStage() {
        return nextStage((byte) 0);
    }

    /**
     * Returns the lowest stage above currentStage that is ready and neither sent nor done, or 0
     * when there is none. For example, with stages 2 and 5 pending, nextStage(0) gives 2,
     * nextStage(2) gives 5 and nextStage(5) gives 0.
     */
    public final byte nextStage(byte currentStage) {
        if (stage1Ready && !stage1Sent && !stage1Done && currentStage <= 0) return 1;
        if (stage2Ready && !stage2Sent && !stage2Done && currentStage < 2) return 2;
        if (stage3Ready && !stage3Sent && !stage3Done && currentStage < 3) return 3;
        if (stage4Ready && !stage4Sent && !stage4Done && currentStage < 4) return 4;
        if (stage5Ready && !stage5Sent && !stage5Done && currentStage < 5) return 5;
        if (stage6Ready && !stage6Sent && !stage6Done && currentStage < 6) return 6;
        if (stage7Ready && !stage7Sent && !stage7Done && currentStage < 7) return 7;
        return 0;
    }

    /**
     * Passes the current fare fields and entries to a new FareRecord. Both sendPending and
     * LoginPacket use it for stage 7.
     */
    public final FareRecord buildRecord() {
        return new FareRecord(entries, amountDue, delayFee, freeDelayMinutes, paidDelayMinutes, metered, meterTotal, limit, meterTimeFare, meterDistanceFare, meterWaitFare, timerMinutes, waitMinutes, finalSent, acknowledged, enteredAmount, prepaidAmount);
    }

    /**
     * A confirmation is cumulative: confirming stage N marks N and every lower stage done, so
     * confirming 4 also clears 1 to 3. sendPending then sends whatever is still pending. An
     * unknown stage id is logged and nothing is sent.
     */
    public final void markReceived(byte stageID) {
        try {
            switch (stageID) {
                case 1:
                    stage1Done = true;
                    break;
                case 2:
                    stage2Done = true;
                    stage1Done = true;
                    break;
                case 3:
                    stage3Done = true;
                    stage2Done = true;
                    stage1Done = true;
                    break;
                case 4:
                    stage4Done = true;
                    stage3Done = true;
                    stage2Done = true;
                    stage1Done = true;
                    break;
                case 5:
                    stage5Done = true;
                    stage4Done = true;
                    stage3Done = true;
                    stage2Done = true;
                    stage1Done = true;
                    break;
                case 6:
                    stage6Done = true;
                    stage5Done = true;
                    stage4Done = true;
                    stage3Done = true;
                    stage2Done = true;
                    stage1Done = true;
                    break;
                case 7:
                    stage7Done = true;
                    stage6Done = true;
                    stage5Done = true;
                    stage4Done = true;
                    stage3Done = true;
                    stage2Done = true;
                    stage1Done = true;
                    break;

                default:
                    throw new Exception(TextUtil.fillPlaceholder(ResourceStore.getString((short) 177), String.valueOf(stageID)));
            }

            sendPending();
        } catch (Exception exception) {
            ErrorLog.reportError("RecivedJournalData", exception);
        }
    }

    public final boolean isStage7Ready() {
        return stage7Ready;
    }

    /**
     * Marks stage 7 ready and unsent, so nextStage will return it.
     */
    public final void markStage7(boolean value) {
        stage7Ready = true;
        stage7Sent = false;
        stage7Done = false;
    }

    public final void startSync() {
        new AsyncTaskThread(this).start();
    }

    /**
     * The flag is checked once without the lock for a quick exit and again inside it, so only one
     * thread builds a batch at a time. A call that finds a batch in progress returns without
     * waiting.
     */
    public final void sendPending() {
        if (syncing) return;

        synchronized (lock) {
            if (syncing) return;
            try {
                syncing = true;

                byte firstStage = nextStage((byte) 0);

                // Returning here still runs the finally block, which clears syncing.
                if (firstStage == 0) return;
                try {
                    LogRecord record = new LogRecord();
                    byte stage = firstStage;

                    // All pending stages go into one LogRecord, which is enqueued once after the
                    // last stage. Stage 3 also carries latitude/longitude.
                    while (true) {
                        switch (stage) {
                            case 1:
                                record.addTimedEntry(orderId, (byte) 1, orderTime);
                                break;
                            case 2:
                                record.addTimedEntry(orderId, (byte) 2, stage2Time);
                                break;
                            case 3:
                                record.addPositionEntry(orderId, (byte) 3, stage3Time, latitude, longitude);
                                break;
                            case 4:
                                record.addTimedEntry(orderId, (byte) 4, stage4Time);
                                break;
                            case 5:
                                record.addTimedEntry(orderId, (byte) 5, stage5Time);
                                break;
                            case 6:
                                record.addTimedEntry(orderId, (byte) 6, stage6Time);
                                break;
                            case 7:
                                FareRecord fare = buildRecord();
                                record.addFareEntry(orderId, (byte) 7, fare);
                                break;
                            default:
                                throw new Exception(TextUtil.fillPlaceholder(ResourceStore.getString((short) 177), String.valueOf(stage)));
                        }

                        // After the last pending stage the batch is enqueued once. lastSyncTime is
                        // updated only on this path, so a failed build leaves it unchanged.
                        stage = nextStage(stage);
                        if (stage == 0) {
                            ActionDispatcher.enqueueDirect(record);
                            lastSyncTime = BinaryUtils.getAdjustedTime();
                            return;
                        }
                    }
                } catch (Exception exception) {
                    // A bad stage drops the whole batch and nothing is enqueued. The logged
                    // message names the first stage of the batch.
                    ErrorLog.reportError(TextUtil.fillPlaceholder(ResourceStore.getString((short) 178), String.valueOf(firstStage)), exception);
                }
            } finally {
                syncing = false;
            }
        }
    }

    /**
     * True when getAdjustedTime differs from the last enqueued batch's time by more than 30000, in
     * either direction because of Math.abs. While lastSyncTime is still 0, it is true for any
     * adjusted time above 30000.
     */
    public final boolean isStale() {
        return Math.abs(BinaryUtils.getAdjustedTime() - lastSyncTime) > 30000L;
    }

    public final void setStage5Time(long l) {
        stage5Time = l;
        stage5Ready = true;
        stage5Sent = false;
        stage5Done = false;
    }

    public final long getStage5Time() {
        return stage5Time;
    }

    public final void setMeterTimeFare(double d) {
        meterTimeFare = d;
        clearStage7Flags();
    }

    public final void setMeterDistanceFare(double d) {
        meterDistanceFare = d;
        clearStage7Flags();
    }

    public final void setMeterWaitFare(double d) {
        meterWaitFare = d;
        clearStage7Flags();
    }

    public final boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Sets acknowledged to true; only reset, or a stored false value read by load, clears it.
     */
    public final void markAcknowledged(boolean value) {
        acknowledged = true;
    }

    public final double getEnteredAmount() {
        return enteredAmount;
    }

    /**
     * Unlike the other fare setters, this one and setPrepaidAmount leave the stage 7 flags as they
     * are.
     */
    public final void setEnteredAmount(double d) {
        enteredAmount = d;
    }

    public final void setPrepaidAmount(double d) {
        prepaidAmount = d;
    }
}
