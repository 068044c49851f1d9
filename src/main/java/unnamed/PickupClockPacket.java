package unnamed;

public final class PickupClockPacket extends IncomingPacket {

    public PickupClockPacket(byte data[]) throws FenmeTor.TerminalException {
        super(data);
        command = 51;
    }

    protected final void parseSubPacket(byte data[]) throws FenmeTor.TerminalException {
        // Tag 252 puts a long from offset 4 into time. Tags 253 and 254 are dropped, and others
        // go to the parent.
        if(BinaryUtils.readUnsignedShort(data, 0) == 252)
        {
            time = BinaryUtils.readLong(data, 4);
        } else
        if(BinaryUtils.readUnsignedShort(data, 0) != 254 && BinaryUtils.readUnsignedShort(data, 0) != 253)
            super.parseSubPacket(data);
    }
}
