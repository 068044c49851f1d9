package unnamed;

/**
 * Command 35: acknowledges the id of a server message (command 6), with the int handled by
 * IntFieldPacket.
 */
public final class SmallBoard extends IntFieldPacket {

    public SmallBoard(int id) {
        super(id);
        command = 35;
    }
}
