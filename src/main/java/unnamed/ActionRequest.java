package unnamed;

import java.util.Vector;

/**
 * Command 33: a soft-key or menu action sent to the server, as byte field 0, with the state of
 * the screen it came from as int field 1.
 */
public class ActionRequest extends Packet {
    private byte action;
    private int state;

    public ActionRequest(byte action, int state) {
        super((byte) 0);
        command = 33;
        this.action = action;
        this.state = state;
    }

    public final byte getAction() {
        return this.action;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeByteField(0, this.action));
        vector.addElement(PacketCodec.encodeIntField(1, this.state));
        return vector;
    }
}
