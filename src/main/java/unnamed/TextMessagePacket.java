package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Vector;

/**
 * Command 63, whose body carries the text as string field 0.
 */
public final class TextMessagePacket extends Packet implements BooleanListener {

    private String text;

    public TextMessagePacket(String text) {
        super((byte) 0);
        command = 63;
        this.text = text;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeStringField(0, text));
        return vector;
    }

    /**
     * Maps the boolean to one of two preset messages.
     */
    public final void onChanged(boolean flag) {
        if (flag)
            FenmeTorMidlet.showChatSent();
        else
            FenmeTorMidlet.showChatNotSent();
    }
}
