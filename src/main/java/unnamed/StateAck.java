package unnamed;

/**
 * Command 34, with the int handled by IntFieldPacket.
 */
public final class StateAck extends IntFieldPacket {

    public StateAck(int i) {
        super(i);
        command = 34;
    }
}
