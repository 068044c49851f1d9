/*
 * Outgoing packet with command 16 that lists one or two numbers per entry. addEntry stores each
 * entry as a small Vector. buildBody appends one encoded field per entry, in the order the entries
 * were added, after the fields from Packet.buildBody.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TableRequest extends Packet {
    private Vector entries = new Vector();

    public TableRequest() {
        super((byte) 0);
        this.command = 16;
    }

    public final void addEntry(int i, int i2) {
        Vector vector = new Vector();
        vector.addElement(new Integer(i));
        // A second value of 0 or less is dropped, so addEntry(5, 0) is encoded like a single id.
        if (i2 > 0) {
            vector.addElement(new Integer(i2));
        }
        this.entries.addElement(vector);
    }

    protected final Vector buildBody() {
        Vector buildBody = super.buildBody();
        Enumeration elements = this.entries.elements();
        while (elements.hasMoreElements()) {
            Vector vector = (Vector) elements.nextElement();
            if (vector.size() > 1) {
                // A pair is written as the shorts 1 and 6, then its first value narrowed to a
                // short, then its second value as an int; a first value of 40000 wraps to -25536.
                buildBody.addElement(PacketCodec.concat(new byte[][]{PacketCodec.encodeShort(1), PacketCodec.encodeShort(6), PacketCodec.encodeShort((short) ((Integer) vector.elementAt(0)).intValue()), PacketCodec.encodeInt(((Integer) vector.elementAt(1)).intValue())}));
            } else {
                buildBody.addElement(PacketCodec.encodeShortField(0, ((Integer) vector.elementAt(0)).intValue()));
            }
        }
        return buildBody;
    }
}
