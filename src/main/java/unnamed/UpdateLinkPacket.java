package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 76: a link (a program update) to hand to the platform, as string field 0.
 */
public final class UpdateLinkPacket extends IncomingPacket {
    private String link;

    public UpdateLinkPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 76;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
            this.link = PacketCodec.decodeString(data, 2);
        } else {
            super.parseSubPacket(data);
        }
    }

    public final String getLink() {
        return this.link;
    }
}
