/*
 * Outgoing packet with command 74. Its body adds kind, value and flags as fields 0, 1 and 2 after
 * the base body.
 */
package unnamed;

import java.util.Vector;

public final class OrderStateReply extends Packet {
    private byte kind;
    private int value;
    private byte flags;

    public OrderStateReply(byte kind, int value, byte flags) {
        super((byte) 0);
        this.command = 74;
        this.kind = kind;
        this.value = value;
        this.flags = flags;
    }

    protected final Vector buildBody() {
        Vector body;
        (body = super.buildBody()).addElement(PacketCodec.encodeByteField(0, this.kind));
        body.addElement(PacketCodec.encodeIntField(1, this.value));
        body.addElement(PacketCodec.encodeByteField(2, this.flags));
        return body;
    }
}
