package unnamed;

/**
 * A command rule from the log-on profile (command 1, field 8): the command code, whether it needs
 * the connection, whether it is also reported after local handling, and the number of its link.
 */
public final class RuleEntry {
    public byte command;
    public boolean needsConnection;
    public boolean reported;
    public byte link;

    public RuleEntry(byte command, boolean needsConnection, boolean reported, byte link) {
        this.command = command;
        this.needsConnection = needsConnection;
        this.reported = reported;
        this.link = link;
    }
}
