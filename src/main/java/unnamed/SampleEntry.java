package unnamed;

public final class SampleEntry extends Numeric {

    /**
     * The type byte is always 0, and the double is stored as amount.
     */
    public SampleEntry(int i, String s, double d) {
        super(i, (byte)0, s);
        amount = d;
    }
}
