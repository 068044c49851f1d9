package unnamed;

import java.util.Vector;

/**
 * Outgoing packet carrying one int as field 0. Subclasses set the command.
 */
public abstract class IntFieldPacket extends Packet {
    private int value;

    public IntFieldPacket(int value) {
        super((byte) 0);
        this.value = value;
    }

    protected Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeIntField(0, this.value));
        return vector;
    }
}
