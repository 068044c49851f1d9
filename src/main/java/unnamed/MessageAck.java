package unnamed;

/**
 * Command 35: acknowledges the id of a server message (command 6), with the int handled by
 * IntFieldPacket.
 */
public final class MessageAck extends IntFieldPacket {

    public MessageAck(int id) {
        super(id);
        command = 35;
    }
}
