package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Command 25: a filled-in server form. Int field 0 is the form id, followed by the already
 * encoded value fields (byte[]) in order.
 */
public final class FormValuesPacket extends Packet {
    private int type;
    private Vector items;

    public FormValuesPacket(int type, Vector items) {
        super((byte) 0);
        command = 25;
        this.type = type;
        this.items = items;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeIntField(0, this.type));
        if (this.items != null) {
            Enumeration fields = this.items.elements();
            while (fields.hasMoreElements()) {
                vector.addElement(fields.nextElement());
            }
        }
        return vector;
    }
}
