/*
 * Decodes a packet tagged command 64. Its sub-packets, chosen by the type short at offset 0, fill
 * scalar fields, two byte lists, a table of texts keyed by a byte, extra bytes and one shared
 * record list. Record types 5, 12, 13 and 21 all go through addRecord. That method keeps type 5
 * entries ordered by index and appends the other types. Each collection stays null until its first
 * sub-packet, and a scalar field keeps the last value received.
 */
package unnamed;

import FenmeTor.TerminalException;

import java.util.Hashtable;
import java.util.Vector;

public class ListPacket extends IncomingPacket {
    private byte flags;
    private Vector extraBytes;
    public Vector bytesList;
    public int count;
    public byte level;
    public Vector bytesList2;
    public String label;
    public Hashtable extras;
    public boolean enabled;
    public Vector records;
    public int listId;
    public int total;
    public short shortCode;
    public int score;
    public short shortCode2;
    public int rank;
    public boolean visible;
    public boolean locked;
    public byte category;

    public ListPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 64;
    }

    @Override
    protected final void parseSubPacket(byte[] data) throws TerminalException {
        switch (BinaryUtils.readUnsignedShort(data, 0)) {
            case 6: {
                this.listId = BinaryUtils.readUnsignedShort(data, 4);
                return;
            }
            case 9: {
                // The int at offset 4 is narrowed to its low byte, so 0x1FF gives flags -1.
                this.flags = (byte)BinaryUtils.readInt(data, 4);
                return;
            }
            case 0: {
                this.enabled = PacketCodec.decodeBoolean(data);
                return;
            }
            case 16: {
                this.visible = PacketCodec.decodeBoolean(data);
                return;
            }
            case 1: {
                // decodeString is given offset 2, the length field, not offset 4 as the
                // fixed-width fields are.
                this.label = PacketCodec.decodeString(data, 2);
                return;
            }
            case 17: {
                this.locked = PacketCodec.decodeBoolean(data);
                return;
            }
            case 2: {
                if (this.bytesList == null) {
                    this.bytesList = new Vector();
                }
                // Copies every byte after the 4-byte header up to data.length, whatever the
                // declared length says, and appends to earlier type-2 bytes.
                for (int i = 4; i < data.length; ++i) {
                    this.bytesList.addElement(new Byte(data[i]));
                }
                return;
            }
            case 3: {
                if (this.bytesList2 == null) {
                    this.bytesList2 = new Vector();
                }
                for (int i = 4; i < data.length; ++i) {
                    this.bytesList2.addElement(new Byte(data[i]));
                }
                return;
            }
            case 4: {
                if (this.extras == null) {
                    this.extras = new Hashtable();
                }
                byte key = BinaryUtils.readByte(data, 4);
                // The key byte is followed by text of length minus one bytes from offset 5; a
                // repeated key replaces the earlier text.
                byte[] temp = new byte[BinaryUtils.readUnsignedShort(data, 2) - 1];
                System.arraycopy(data, 5, temp, 0, temp.length);
                String val = BinaryUtils.readUtf(temp, true);
                this.extras.put(new Byte(key), val);
                return;
            }
            case 5: {
                // Passing true puts this entry in index order; types 12, 13 and 21 pass false and
                // are appended.
                this.addRecord(IndexedEntry.readEntry(data, 4), true);
                return;
            }
            case 12: {
                this.addRecord(new PairEntry(BinaryUtils.readUnsignedShort(data, 4), BinaryUtils.readInt(data, 6)), false);
                return;
            }
            case 13: {
                // The fields sit back to back: a short at 4, an int at 6, a byte at 10, an int at
                // 11, then a string from 15.
                this.addRecord(new RankedEntry(BinaryUtils.readUnsignedShort(data, 4), BinaryUtils.readInt(data, 6), BinaryUtils.readByte(data, 10), BinaryUtils.readInt(data, 11), PacketCodec.decodeString(data, 15)), false);
                return;
            }
            case 18: {
                this.category = BinaryUtils.readByte(data, 4);
                return;
            }
            case 11: {
                this.level = BinaryUtils.readByte(data, 4);
                return;
            }
            case 21: {
                // Bytes 8 to 11 are skipped; the flag is true only when byte 12 equals 1, and the
                // alias is decoded from 13.
                int code = BinaryUtils.readInt(data, 4);
                boolean result = BinaryUtils.readByte(data, 12) == 1;
                String alias = PacketCodec.decodeString(data, 13);
                this.addRecord(new FlaggedEntry(code, alias, result), false);
                return;
            }
            case 8: {
                this.count = BinaryUtils.readUnsignedShort(data, 4);
                return;
            }
            case 20: {
                this.score = BinaryUtils.readInt(data, 4);
                return;
            }
            case 19: {
                // Casting the unsigned short to short wraps values above 32767, so 40000 becomes
                // -25536.
                this.shortCode = (short)BinaryUtils.readUnsignedShort(data, 4);
                return;
            }
            case 14: {
                this.shortCode2 = (short)BinaryUtils.readUnsignedShort(data, 4);
                return;
            }
            case 7: {
                this.total = BinaryUtils.readInt(data, 4);
                return;
            }
            case 10: {
                // Unlike types 2 and 3, only the declared payload, offsets 4 up to 4 plus length,
                // is copied.
                this.addExtraBytes(data, 4, 4 + BinaryUtils.readUnsignedShort(data, 2));
                return;
            }
            case 15: {
                this.rank = BinaryUtils.readInt(data, 4);
                return;
            }
        }
        super.parseSubPacket(data);
    }

    public final Vector getExtraBytes() {
        // Null until a type-10 sub-packet has arrived.
        return this.extraBytes;
    }

    public final byte getFlags() {
        return this.flags;
    }

    /**
     * With insert set and a nonzero index, the entry goes before the first record whose index is
     * at least its own. Indexes 1, 3, 5 plus a new 3 give 1, new 3, 3, 5. An index of 0, or no
     * such record, appends the entry.
     */
    private void addRecord(IndexedEntry entry, boolean insert) {
        if (this.records == null) {
            this.records = new Vector();
        }
        if (insert && entry.index != 0) {
            for (int i = 0; i < this.records.size(); ++i) {
                if (((IndexedEntry)this.records.elementAt(i)).index < entry.index) continue;
                this.records.insertElementAt(entry, i);
                return;
            }
        }
        this.records.addElement(entry);
    }

    private void addExtraBytes(byte[] data, int start, int end) {
        if (this.extraBytes == null) {
            this.extraBytes = new Vector();
        }
        for (int i = start; i < end; ++i) {
            this.extraBytes.addElement(new Byte(BinaryUtils.readByte(data, i)));
        }
    }

}
