package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Command 65: the rows chosen on a server list. Int field 0 is the form id, byte field 1 the
 * command, and each selected value (Integer) follows as its own int field 2.
 */
public final class ListSelectionPacket extends Packet {
    private int formId;
    private Vector selected;
    private byte action;

    public ListSelectionPacket(int formId, Vector selected, byte action) {
        super((byte) 0);
        command = 65;
        this.formId = formId;
        this.selected = selected;
        this.action = action;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeIntField(0, this.formId));
        vector.addElement(PacketCodec.encodeByteField(1, this.action));
        if (this.selected != null) {
            Enumeration items = this.selected.elements();
            while (items.hasMoreElements()) {
                vector.addElement(PacketCodec.encodeIntField(2, ((Integer) items.nextElement()).intValue()));
            }
        }
        return vector;
    }
}
