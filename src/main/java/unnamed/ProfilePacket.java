package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 6: a message from the server. String field 0 is the text (name) and 1 the title
 * (description: RequestQueue shows it as the title of the alert, form or message); int field 2
 * asks for an alert form with that limit, int field 3 for a timed alert of that many seconds,
 * byte field 4 (1) is the message pop-up's flag, and a positive int field 5 is an id to
 * acknowledge.
 */
public final class ProfilePacket extends ResponsePacket2 {
    private String description;
    private String name;
    private int limit;
    private int priority;
    private boolean enabled;
    private int count;

    public ProfilePacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 6;
    }

    protected final void parseSubPacket(byte[] data) throws TerminalException {
        switch (BinaryUtils.readUnsignedShort(data, 0)) {
            case 0:
                this.name = PacketCodec.decodeString(data, 2);
                return;
            case 1:
                this.description = PacketCodec.decodeString(data, 2);
                return;
            case 2:
                this.limit = BinaryUtils.readInt(data, 4);
                return;
            case 3:
                this.priority = BinaryUtils.readInt(data, 4);
                return;
            case 4:
                this.enabled = PacketCodec.decodeBoolean(data);
                return;
            case 5:
                this.count = BinaryUtils.readInt(data, 4);
                return;
            default:
                super.parseSubPacket(data);
        }
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getCount() {
        return this.count;
    }
}
