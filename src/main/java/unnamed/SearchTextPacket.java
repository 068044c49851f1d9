package unnamed;

import java.util.Vector;

public final class SearchTextPacket extends Packet {

    private String text;

    public SearchTextPacket(String text) {
        super((byte) 0);
        command = 23;
        this.text = text;
    }

    /**
     * The body is the parent's fields plus the text as string field 0.
     */
    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeStringField(0, text));
        return vector;
    }
}
