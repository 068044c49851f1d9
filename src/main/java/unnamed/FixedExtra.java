package unnamed;

public final class FixedExtra extends Numeric {

    /**
     * The type byte is always 0.
     */
    public FixedExtra(int index, String label, double amount) {
        super(index, (byte)0, label);
        this.amount = amount;
    }
}
