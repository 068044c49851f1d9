package unnamed;

/**
 * A command rule from the log-on profile (command 1, field 8): the command code, whether it needs
 * the connection, whether it is also reported after local handling, and the number of its link.
 */
public final class RuleEntry {
    public byte kind;
    public boolean loaded;
    public boolean trimmed;
    public byte text;

    public RuleEntry(byte kind, boolean loaded, boolean trimmed, byte text) {
        this.kind = kind;
        this.loaded = loaded;
        this.trimmed = trimmed;
        this.text = text;
    }
}
