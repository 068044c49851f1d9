package unnamed;

import java.util.Vector;

import FenmeTor.TerminalException;

/**
 * Command 62: the chat phrases, one string field 0 each, in order.
 */
public final class PhrasesPacket extends IncomingPacket {
    // Created on the first phrase: fields are parsed before this class's initializers would run.
    private Vector items;

    public PhrasesPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 62;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
            if (this.items == null) {
                this.items = new Vector();
            }
            this.items.addElement(PacketCodec.decodeString(data, 2));
        } else {
            super.parseSubPacket(data);
        }
    }

    public final Vector getItems() {
        return this.items;
    }
}
