package unnamed;

public final class RateAdjustment extends Numeric {
    private static byte SIGN_MODE = 0x01;
    private byte mode;
    private double rate;
    private boolean negative;

    public RateAdjustment(int systemId, String text, byte state, byte mode,
            double percent, boolean negative) {
        super(systemId, state, text);
        this.mode = mode;
        this.rate = percent;
        this.negative = negative;
    }

    /**
     * In SIGN_MODE the rate is a percentage of amount, so rate 5 and amount 200 give 10. Otherwise
     * the rate is a flat change. The amount is stored in state, truncated to int.
     */
    public final double apply(double amount) {
        double change;
        if (this.mode == SIGN_MODE) {
            change = rate * amount / 100 * (negative ? -1 : 1);
        } else {
            change = rate * (negative ? -1 : 1);
        }
        this.amount = change;
        this.state = new Double(amount).intValue();
        return change;
    }
}
