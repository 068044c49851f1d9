package unnamed;

/**
 * Response with command 3. Tag 0 holds an 8-byte timestamp at offset 4, and other tags go to the
 * parent.
 */
public final class ServerTimePacket extends IncomingPacket {

    public long timestamp;

    public ServerTimePacket(byte data[]) throws FenmeTor.TerminalException {
        super(data);
        command = 3;
    }

    protected final void parseSubPacket(byte data[]) throws FenmeTor.TerminalException {
        int i = BinaryUtils.readUnsignedShort(data, 0);
        switch(i) {
            case 0: // '\0'
                timestamp = BinaryUtils.readLong(data, 4);
                break;
            default:
                super.parseSubPacket(data);
                break;
        }
    }
}
