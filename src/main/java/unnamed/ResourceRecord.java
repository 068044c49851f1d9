package unnamed;

/**
 * One resource record of command 15: its kind (tag), resource key, flags byte and payload.
 */
public final class ResourceRecord {
    public byte tag;
    public short key;
    public byte flag;
    public byte[] data;

    public ResourceRecord(byte tag, short key) {
        this.tag = tag;
        this.key = key;
    }
}
