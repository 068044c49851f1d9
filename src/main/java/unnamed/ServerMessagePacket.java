package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 6: a message from the server. String field 0 is the text and 1 the title
 * (RequestQueue shows it as the title of the alert, form or message); int field 2
 * asks for an alert form with that limit, int field 3 for a timed alert of that many seconds,
 * byte field 4 (1) is the message pop-up's flag, and a positive int field 5 is an id to
 * acknowledge.
 */
public final class ServerMessagePacket extends IncomingPacket {
    private String title;
    private String text;
    private int limit;
    private int alertSeconds;
    private boolean enabled;
    private int ackId;

    public ServerMessagePacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 6;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        switch (BinaryUtils.readUnsignedShort(data, 0)) {
            case 0:
                this.text = PacketCodec.decodeString(data, 2);
                return;
            case 1:
                this.title = PacketCodec.decodeString(data, 2);
                return;
            case 2:
                this.limit = BinaryUtils.readInt(data, 4);
                return;
            case 3:
                this.alertSeconds = BinaryUtils.readInt(data, 4);
                return;
            case 4:
                this.enabled = PacketCodec.decodeBoolean(data);
                return;
            case 5:
                this.ackId = BinaryUtils.readInt(data, 4);
                return;
            default:
                super.parseSubPacket(data);
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getAlertSeconds() {
        return this.alertSeconds;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getAckId() {
        return this.ackId;
    }
}
