package unnamed;

/**
 * Command 34, with the int handled by IntFieldPacket.
 */
public final class ValueRecord extends IntFieldPacket {

    public ValueRecord(int i) {
        super(i);
        command = 34;
    }
}
