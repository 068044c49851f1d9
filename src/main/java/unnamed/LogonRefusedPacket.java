package unnamed;

import FenmeTor.TerminalException;

/**
 * Command 2: the server refused the log-on. It carries no fields of its own.
 */
public final class LogonRefusedPacket extends IncomingPacket {

    public LogonRefusedPacket(byte[] data) throws TerminalException {
        super(data);
        this.command = 2;
    }
}
