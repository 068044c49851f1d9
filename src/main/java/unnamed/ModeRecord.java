package unnamed;

import java.util.Vector;

public final class ModeRecord extends Packet {

    private int value;
    private byte mode = 0;

    public ModeRecord(byte ignoredMode, int value) {
        super((byte) 0);
        command = 55;
        this.value = value;
    }

    /**
     * The body adds value as int field 0 after the parent's fields.
     */
    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeIntField(0, value));
        return vector;
    }
}
