/*
 * Builds an outgoing command-22 packet carrying a kind, a code and two optional texts. buildBody
 * adds to the superclass body the code under tag 0 always, kind under tag 3 only when nonzero, and
 * label and detail under tags 1 and 2 only when not blank.
 */
package unnamed;

import java.util.Vector;

public final class SearchChoicePacket extends Packet
{
    private int kind;
    private int code;
    private String label;
    private String detail;

    public SearchChoicePacket(int kind, int code, String label, String detail)
    {
        super((byte) 0);
        this.command = 22;
        this.kind = kind;
        this.code = code;
        this.label = label;
        this.detail = detail;
    }

    protected final Vector buildBody() {
        Vector packet = super.buildBody();
        if (this.kind != 0)
            packet.addElement(PacketCodec.encodeIntField(3, this.kind));
        packet.addElement(PacketCodec.encodeIntField(0, this.code));
        if (!TextUtil.isBlank(this.label))
            packet.addElement(PacketCodec.encodeStringField(1, this.label));
        if (!TextUtil.isBlank(this.detail))
            packet.addElement(PacketCodec.encodeStringField(2, this.detail));
        return packet;
    }
}
