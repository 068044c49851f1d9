package unnamed;

public final class FixedExtra extends Numeric {

    /**
     * The type byte is always 0, and the double is stored as amount.
     */
    public FixedExtra(int i, String s, double d) {
        super(i, (byte)0, s);
        amount = d;
    }
}
