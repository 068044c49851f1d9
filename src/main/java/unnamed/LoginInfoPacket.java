package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 76: a link (a program update) to hand to the platform, as string field 0.
 */
public final class LoginInfoPacket extends ResponsePacket2 {
    private String login;

    public LoginInfoPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 76;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
            this.login = PacketCodec.decodeString(data, 2);
        } else {
            super.parseSubPacket(data);
        }
    }

    public final String getLogin() {
        return this.login;
    }
}
