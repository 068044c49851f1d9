package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

/**
 * Big-endian byte helpers for packets and records, the record-store helpers and the clock
 * corrected by the server's time. Offsets are absolute.
 */
public final class BinaryUtils {

    // Local time of the last server sync; 0 until the first one.
    private static long clockBase = 0;

    public static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    public static int readInt(byte[] data, int offset) {
        return (readUnsignedShort(data, offset) << 16) | readUnsignedShort(data, offset + 2);
    }

    public static long readLong(byte[] data, int offset) {
        return ((long) readInt(data, offset) << 32) | (readInt(data, offset + 4) & 0xffffffffL);
    }

    public static double readDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(readLong(data, offset));
    }

    public static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeUnsignedInt(byte[] data, int offset, long value) {
        writeShort(data, offset, (int) (value >> 16));
        writeShort(data, offset + 2, (int) value);
    }

    public static void writeLong(byte[] data, int offset, long value) {
        writeUnsignedInt(data, offset, value >> 32);
        writeUnsignedInt(data, offset + 4, value);
    }

    public static void writeByte(byte[] data, int offset, byte value) {
        data[offset] = value;
    }

    /** utf8 false decodes in the platform's default encoding. */
    public static String readString(byte[] data, int offset, int length, boolean utf8) {
        try {
            return utf8 ? new String(data, offset, length, "UTF-8") : new String(data, offset, length);
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }

    public static String readUtf(byte[] data, boolean utf8) {
        return readString(data, 0, data.length, utf8);
    }

    public static byte[] toUtfBytes(String text, boolean utf8) {
        try {
            return utf8 ? text.getBytes("UTF-8") : text.getBytes();
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    /**
     * The store's one record; a non-null tag is written before the data and must match on read.
     * Returns null when the store is missing, empty or of another tag.
     */
    public static DataInputStream readRecordStore(String name, String tag) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() == 0) return null;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            if (tag != null && !tag.equals(in.readUTF())) return null;
            return in;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static void writeRecordStore(byte[] data, String name, String tag) {
        RecordStore store = null;
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            if (tag != null) out.writeUTF(tag);
            out.write(data);
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) store.addRecord(record, 0, record.length);
            else store.setRecord(1, record, 0, record.length);
        } catch (Exception e) {
            ErrorLog.reportError(name, e);
        } finally {
            close(store);
        }
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Called with each server time sync (command 3). */
    public static void resetClock() {
        clockBase = System.currentTimeMillis();
    }

    /** The local clock moved onto the server's time, or by its delta, once either is known. */
    public static long getAdjustedTime() {
        long now = System.currentTimeMillis();
        long server = OrderController.getServerTime();
        return server == 0 ? now : server + now - clockBase;
    }

    /** Time of day "HH:MM", or "HH:MM:SS" when shortForm is false. */
    public static String formatTime(boolean shortForm, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(millis));
        String text = two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
        return shortForm ? text : text + ":" + two(c.get(Calendar.SECOND));
    }

    public static String getFormattedNow(boolean shortForm) {
        return formatTime(shortForm, getAdjustedTime());
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
