package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 75: the server ends the session and sends the terminal back to the start screen. It
 * carries no fields of its own.
 */
public final class SessionEndPacket extends IncomingPacket {

    public SessionEndPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 75;
    }
}
