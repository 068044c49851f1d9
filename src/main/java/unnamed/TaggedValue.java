package unnamed;

/**
 * One resource record of command 15: its kind (tag), resource key, flags byte and payload.
 */
public final class TaggedValue {
    public byte tag;
    public short key;
    public byte flag;
    public byte[] data;

    public TaggedValue(byte tag, short key) {
        this.tag = tag;
        this.key = key;
    }
}
