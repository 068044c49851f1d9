package unnamed;

public final class RateAdjustment extends Numeric {
    private static byte PERCENT_MODE = 0x01;
    private byte mode;
    private double rate;
    private boolean negative;

    public RateAdjustment(int index, String label, byte type, byte mode,
            double percent, boolean negative) {
        super(index, type, label);
        this.mode = mode;
        this.rate = percent;
        this.negative = negative;
    }

    /**
     * In PERCENT_MODE the rate is a percentage of amount, so rate 5 and amount 200 give 10. Otherwise
     * the rate is a flat change. The amount is stored in state, truncated to int.
     */
    public final double apply(double amount) {
        double change;
        if (this.mode == PERCENT_MODE) {
            change = rate * amount / 100 * (negative ? -1 : 1);
        } else {
            change = rate * (negative ? -1 : 1);
        }
        this.amount = change;
        this.state = new Double(amount).intValue();
        return change;
    }
}
