/*
 * Packet with command 67 whose body adds one short-encoded field, id 0, holding the stored int
 * value.
 */
package unnamed;

import java.util.Vector;

public final class IntRecord extends Packet {
    private int value;

    public IntRecord(int value) {
        super((byte)0);
        super.command = 67;
        this.value = value;
    }

    protected final Vector buildBody() {
        Vector result = super.buildBody();
        result.addElement(PacketCodec.encodeShortField(0, this.value));
        return result;
    }
}
