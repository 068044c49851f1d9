/*
 * Incoming packet with command 15 that collects resource records. Sub-packets whose first short is
 * 0 are decoded here, and all others go to the base parser.
 */
package unnamed;

import FenmeTor.TerminalException;

import java.util.Vector;

public final class ResourcesPacket extends IncomingPacket {
    public Vector records;

    public ResourcesPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 15;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
            if (data.length < 8) {
                return;
            }

            // The declared length counts a 4-byte header, and the payload starts at offset 8. For
            // example, a declared 10 copies 6 bytes and needs at least 14 bytes of data.
            // Sub-packets that are too short or have a bad length are dropped silently.
            int length = BinaryUtils.readUnsignedShort(data, 2) - 4;
            if (length < 0 || length > data.length - 8) {
                return;
            }

            byte tag = BinaryUtils.readByte(data, 4);
            byte flag = BinaryUtils.readByte(data, 5);
            short key = (short) BinaryUtils.readUnsignedShort(data, 6);
            ResourceRecord value;
            (value = new ResourceRecord(tag, key)).data = new byte[length];
            System.arraycopy(data, 8, value.data, 0, value.data.length);
            value.flag = flag;
            // records stays null until the first resource arrives.
            if (this.records == null) {
                this.records = new Vector();
            }

            this.records.addElement(value);
        } else {
            super.parseSubPacket(data);
        }
    }

}
