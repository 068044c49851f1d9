package unnamed;

import java.util.Vector;

/**
 * A chat text for the dispatcher as string field 0, sent under the command given (71). The send
 * result is shown by ChatInputForm.
 */
public final class ChatTextPacket extends Packet implements BooleanListener {
    private String text;

    public ChatTextPacket(byte type, String text) {
        super((byte) 0);
        command = type;
        this.text = text;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeStringField(0, this.text));
        return vector;
    }

    public final void onChanged(boolean sent) {
        ChatInputForm.showOrHide(sent);
    }
}
