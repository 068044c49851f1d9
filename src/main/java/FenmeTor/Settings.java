/*
 * Keeps a single shared table of numbered options, typed by key range, and persists it to the
 * record store "maximataxi". The first getInstance call builds it in three steps: setDefaults
 * fills the built-in values, loadSaved overlays what was stored, and loadOptionsFile applies
 * /DefaultOptions.ini once, guarded by boolean 137, and then saves. Callers read and write through
 * the synchronized typed getters and putters, and call save to persist. getColor maps a theme and
 * an index onto a fixed 144-entry palette.
 */
package FenmeTor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.BinaryUtils;
import unnamed.MenuCanvas;
import unnamed.TextResource;

public final class Settings {

    /**
     * Maps Integer keys to String, Integer, Boolean or Long values. The Java type must match the
     * key's range, because the getters cast and save picks the writer by the key alone.
     */
    private Hashtable options;
    private static Settings instance;
    // Colour themes, eight entries per theme.
    private static final int[] palette;

    static {
        // 144 entries make 18 themes of eight colours each; entries that are not assigned stay 0.
        int[] array = new int[144];
        array[0] = 16777215;
        array[2] = 255;
        array[3] = 15263999;
        array[4] = 15790320;
        array[5] = 16711680;
        array[7] = 6316192;
        array[9] = 16777215;
        array[10] = 65535;
        array[11] = 192;
        array[12] = 5263440;
        array[13] = 16711680;
        array[14] = 16777215;
        array[15] = 255;
        array[16] = 128;
        array[17] = 16777215;
        array[18] = 65535;
        array[19] = 208;
        array[20] = 176;
        array[21] = 16711680;
        array[22] = 16777215;
        array[23] = 255;
        array[24] = 16752832;
        array[26] = 4194496;
        array[27] = 16769232;
        array[28] = 16769232;
        array[29] = 12582976;
        array[31] = 10493984;
        array[32] = 14745568;
        array[34] = 32768;
        array[35] = 12648384;
        array[36] = 11599792;
        array[37] = 16711680;
        array[39] = 40960;
        array[40] = 16380911;
        array[41] = 14024704;
        array[42] = 3827603;
        array[43] = 14925729;
        array[44] = 12811583;
        array[45] = 14387521;
        array[46] = 16777200;
        array[47] = 13788260;
        array[49] = 53248;
        array[50] = 13684944;
        array[51] = 20480;
        array[52] = 28672;
        array[53] = 65280;
        array[54] = 8454016;
        array[55] = 32768;
        array[56] = 14024189;
        array[58] = 37008;
        array[59] = 11599871;
        array[60] = 8454143;
        array[61] = 255;
        array[63] = 41120;
        array[64] = 9220764;
        array[65] = 8784;
        array[66] = 1052800;
        array[67] = 14410215;
        array[68] = 6589540;
        array[69] = 8392720;
        array[70] = 9239403;
        array[71] = 6081339;
        array[72] = 16777215;
        array[74] = 255;
        array[75] = 15263999;
        array[76] = 12582912;
        array[77] = 16711680;
        array[78] = 16777215;
        array[79] = 9470144;
        array[80] = 13421772;
        array[82] = 3368601;
        array[83] = 12632256;
        array[84] = 10858188;
        array[85] = 3368499;
        array[87] = 6710886;
        array[88] = 12235152;
        array[90] = 9636362;
        array[91] = 13421721;
        array[92] = 13408614;
        array[93] = 3368499;
        array[94] = 16777215;
        array[95] = 6710886;
        array[96] = 16777215;
        array[97] = 1530501;
        array[98] = 3368601;
        array[99] = 13429759;
        array[100] = 1530501;
        array[101] = 3368499;
        array[102] = 16777215;
        array[103] = 9942983;
        array[104] = 2698801;
        array[105] = 13280338;
        array[106] = 13158600;
        array[107] = 6382944;
        array[108] = 6514545;
        array[109] = 4491332;
        array[110] = 16777215;
        array[111] = 3224379;
        array[113] = 16711680;
        array[114] = 16773908;
        array[115] = 16733440;
        array[117] = 4491332;
        array[118] = 16777215;
        array[119] = 16711680;
        array[120] = 13056;
        array[121] = 14312960;
        array[122] = 16711680;
        array[123] = 16733440;
        array[124] = 13056;
        array[125] = 4491332;
        array[126] = 16777215;
        array[127] = 16711680;
        array[128] = 13421772;
        array[131] = 4346227;
        array[132] = 13421772;
        array[133] = 3368448;
        array[134] = 16777215;
        array[135] = 4346227;
        array[136] = 2960640;
        array[137] = 16762185;
        array[138] = 65535;
        array[139] = 8781934;
        array[140] = 22026;
        array[141] = 65307;
        array[142] = 3211079;
        array[143] = 16711890;
        palette = array;
    }

    public final Hashtable getOptions() {
        return this.options;
    }

    /**
     * Creation is lazy: the first call runs the whole load sequence in the constructor, and later
     * calls return the same object.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    private Settings() {
        // The outer catch swallows any failure. The instance then keeps whatever options were
        // merged before the error, and MenuCanvas.setPointerMode is not called.
        try {
            this.options = new Hashtable();
            try {
                this.setDefaults();
                this.loadSaved();
            }
            finally {
                // The finally makes the options file run even when reading the saved store throws,
                // on top of the defaults already in the table.
                this.loadOptionsFile();
            }
            // Pointer mode is set from boolean 131 and ints 78-80, read only after all three
            // sources have been merged.
            MenuCanvas.setPointerMode(this.getBoolean(131), this.getInt(78), this.getInt(79), this.getInt(80));
        }
        catch (Exception exception) {
            return;
        }
    }

    private void loadOptionsFile() {
        // setDefaults writes 137 as false, and only a saved store can bring it back as true. So
        // the file is applied only while no stored table carries the flag.
        if (this.getBoolean(137)) {
            return;
        }
        try {
            // Keys come back as Integer and values as String, and each value is converted by its
            // key's range. In the 128-191 range, "1" (any case) means true and any other text
            // means false; keys from 192 up are ignored.
            Hashtable table = TextResource.readProperties("/DefaultOptions.ini");
            if (table != null) {
                Enumeration enumeration = table.keys();
                while (enumeration.hasMoreElements()) {
                    Integer n = (Integer)enumeration.nextElement();
                    int i = n.intValue();
                    // Protected keys include 137, so the file cannot reset its own applied flag or
                    // change longs 192, 194, 195 or ints 73-75.
                    if (this.isProtected(i)) continue;
                    String string = (String)table.get(n);
                    if (i >= 64 && i <= 127) {
                        // A non-numeric value makes parseInt throw. The finally below still marks
                        // the file as applied and saves, and the exception then reaches the
                        // constructor's catch.
                        this.putInt(i, Integer.parseInt(string));
                        continue;
                    }
                    if (i >= 128 && i <= 191) {
                        this.putBoolean(i, string.equalsIgnoreCase("1"));
                        continue;
                    }
                    if (i < 0 || i > 63) continue;
                    this.putString(i, string);
                }
                return;
            }
        }
        finally {
            // This runs whether the table was null, fully applied or cut short, so the file is
            // tried once per saved store. save persists both the flag and the merged values.
            this.putBoolean(137, true);
            this.save();
        }
    }

    /**
     * Writes every built-in value, including 137 as false. Keys 128 and 5 are each written twice;
     * the later put wins, so 128 ends false. Calling this later replaces the values in memory
     * until the next save.
     */
    public final void setDefaults() {
        this.putBoolean(137, false);
        this.putString(1, "");
        this.putString(2, "");
        this.putString(3, "");
        this.putString(5, "");
        this.putString(6, "");
        this.putString(7, "comm:com7;baudrate=9600");
        this.putString(8, "");
        this.putString(9, "");
        this.putInt(68, 1);
        this.putBoolean(134, true);
        this.putInt(69, 50);
        this.putBoolean(135, true);
        this.putInt(83, 3);
        this.putBoolean(136, true);
        this.putInt(84, 3);
        this.putBoolean(128, true);
        this.putInt(85, 0);
        this.putInt(86, 0);
        this.putBoolean(129, false);
        this.putInt(71, 15);
        this.putBoolean(132, true);
        this.putInt(81, 7);
        this.putInt(82, 5);
        // Doubles are stored as long bit patterns under long keys and come back through getDouble;
        // this one decodes to 6371.01.
        this.putLong(192, Double.doubleToLongBits(6371.01));
        this.putLong(194, Double.doubleToLongBits(0.01));
        // Key 195 holds a plain long, not double bits, so getLong returns 2.
        this.putLong(195, 2L);
        this.putInt(77, 3);
        this.putInt(73, 128);
        this.putInt(74, 64);
        this.putInt(75, 100);
        this.putBoolean(131, false);
        this.putInt(78, 50);
        this.putInt(79, 50);
        this.putInt(80, 50);
        this.putInt(76, 30);
        this.putInt(65, 1);
        this.putInt(66, 1);
        this.putInt(67, 0);
        this.putBoolean(128, false);
        this.putString(5, "");
        this.putBoolean(142, true);
        this.putBoolean(143, true);
        this.putBoolean(144, true);
        this.putBoolean(145, false);
        this.putBoolean(146, true);
        this.putBoolean(147, false);
        this.putBoolean(148, false);
        this.putBoolean(149, false);
        this.putBoolean(150, false);
        this.putBoolean(151, false);
        this.putBoolean(152, false);
        this.putBoolean(153, false);
        this.putBoolean(154, false);
        this.putBoolean(155, false);
        this.putBoolean(160, false);
        this.putInt(87, 10);
        this.putInt(88, 2);
        this.putInt(89, 300);
    }

    // Keys 0-63 hold strings, 64-127 ints, 128-191 booleans and 192-223 longs.
    private void loadSaved() throws IOException {
        // A null stream means nothing has been stored yet, and the defaults stand.
        DataInputStream dataInputStream = BinaryUtils.readRecordStore("maximataxi", null);
        if (dataInputStream == null) {
            return;
        }
        // Each record is a key byte followed by a value whose type the key's range decides, the
        // layout save writes. A key of 224 or more is skipped without reading a value. A short
        // read throws, and the exception goes to the constructor.
        while (dataInputStream.available() > 0) {
            int n = dataInputStream.readUnsignedByte();
            if (n < 64) {
                this.putString(n, dataInputStream.readUTF());
                continue;
            }
            if (n < 128) {
                this.putInt(n, dataInputStream.readInt());
                continue;
            }
            if (n < 192) {
                this.putBoolean(n, dataInputStream.readBoolean());
                continue;
            }
            if (n >= 224) continue;
            this.putLong(n, dataInputStream.readLong());
        }
        return;
    }

    /**
     * Serializes each entry in Hashtable order as a key byte plus its typed value and replaces the
     * "maximataxi" store. Any exception is swallowed; one raised before writeRecordStore leaves
     * the store as it was.
     */
    public final void save() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            Enumeration enumeration = this.options.keys();
            while (enumeration.hasMoreElements()) {
                int n = (Integer)enumeration.nextElement();
                dataOutputStream.writeByte(n);
                if (n < 64) {
                    dataOutputStream.writeUTF(this.getString(n));
                    continue;
                }
                if (n < 128) {
                    dataOutputStream.writeInt(this.getInt(n));
                    continue;
                }
                if (n < 192) {
                    dataOutputStream.writeBoolean(this.getBoolean(n));
                    continue;
                }
                if (n >= 224) continue;
                dataOutputStream.writeLong(this.getLong(n));
            }
            BinaryUtils.writeRecordStore(byteArrayOutputStream.toByteArray(), "maximataxi", null);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns null for a key that was never set.
     */
    public final synchronized String getString(int key) {
        return (String)this.options.get(new Integer(key));
    }

    public final synchronized int getInt(int key) {
        // Unboxing a missing key throws NullPointerException; getIntOr is the variant for keys
        // that may be absent.
        Integer value = (Integer)this.options.get(new Integer(key));
        return value;
    }

    public final synchronized int getIntOr(int key, int defaultValue) {
        // Presence is checked first, so an absent key yields defaultValue. A key holding another
        // type still throws ClassCastException.
        if (this.options.containsKey(new Integer(key))) {
            return ((Integer)this.options.get(new Integer(key))).intValue();
        }
        return defaultValue;
    }

    public final synchronized boolean getBoolean(int key) {
        Boolean n = (Boolean)this.options.get(new Integer(key));
        return n;
    }

    public final synchronized boolean getBooleanOr(int key, boolean defaultValue) {
        if (this.options.containsKey(new Integer(key))) {
            return (Boolean)this.options.get(new Integer(key));
        }
        return defaultValue;
    }

    public final synchronized long getLong(int key) {
        Long n = (Long)this.options.get(new Integer(key));
        return n;
    }

    public final synchronized double getDouble(int key) {
        // Expects the bit pattern that putLong stored from Double.doubleToLongBits; key 194, for
        // example, decodes to 0.01.
        long n = (Long)this.options.get(new Integer(key));
        return Double.longBitsToDouble(n);
    }

    private void remove(int key) {
        if (this.options.containsKey(new Integer(key))) {
            this.options.remove(new Integer(key));
        }
    }

    /**
     * Each putter locks the instance and deletes any old entry before inserting, so the new value
     * also replaces the stored type.
     */
    public final synchronized void putString(int key, String value) {
        this.remove(key);
        this.options.put(new Integer(key), value);
    }

    public final synchronized void putInt(int key, int value) {
        this.remove(key);
        this.options.put(new Integer(key), new Integer(value));
    }

    public final synchronized void putBoolean(int key, boolean value) {
        this.remove(key);
        this.options.put(new Integer(key), new Boolean(value));
    }

    /**
     * Private, so longs under keys 192-223 come only from setDefaults or the saved store.
     */
    private synchronized void putLong(int key, long value) {
        this.remove(key);
        this.options.put(new Integer(key), new Long(value));
    }

    // Keys that the default options file may not override.
    public static boolean isProtected(int key) {
        return key == 137 || key == 192 || key == 194 || key == 195 || key == 73 || key == 74 || key == 75;
    }

    /**
     * index 1-8 selects a colour within a theme. A themeOffset of -1 reads the theme from the int
     * option keyed by getThemeKey(). Themes of 18 and above fall back to 0. For example,
     * theme 2, index 5 reads palette[20].
     */
    public final int getColor(int index, int themeOffset) {
        if (themeOffset == -1) {
            // The int option named by FenmeTorMidlet's theme key must exist, or getInt throws.
            themeOffset = this.getInt(FenmeTorMidlet.getInstance().getThemeKey());
        }
        // Here + binds before <<, so this tests (theme + 1) * 8 > 144. Theme 17 passes and reaches
        // at most palette[143]; theme 18 becomes 0.
        if ((themeOffset + 1 << 3) > palette.length) {
            themeOffset = 0;
        }
        // The index must lie in 1-8 to stay inside its theme; theme 0, index 1 reads palette[0].
        return palette[(themeOffset << 3) + index - 1];
    }
}
