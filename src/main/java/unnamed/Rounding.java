package unnamed;

public final class Rounding {
    private double step;
    private int mode;

    public Rounding(double step, int mode) {
        this.step = step;
        this.mode = mode;
    }

    /**
     * Delegates to Numeric.roundTo with the stored step and mode.
     */
    public final double evaluate(double value) {
        return Numeric.roundTo(value, step, mode);
    }
}
