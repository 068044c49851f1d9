/*
 * A packet with command 18 whose body adds int field 1 holding count, which is always 1, after the
 * inherited fields.
 */
package unnamed;

import java.util.Vector;

public final class OrderAck extends IntFieldPacket {
    private int count;

    public OrderAck(int n, int index) {
        super(index);
        this.command = 18;
        this.count = 1;
    }

    protected final Vector buildBody() {
        Vector v = super.buildBody();
        v.addElement(PacketCodec.encodeIntField(1, this.count));
        return v;
    }
}
