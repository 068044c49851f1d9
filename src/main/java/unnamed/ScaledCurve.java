package unnamed;

public final class ScaledCurve {
    private double amplitude;
    private int exponent;

    public ScaledCurve(double a, int b) {
        this.amplitude = a;
        this.exponent = b;
    }

    /**
     * Delegates to Numeric.roundTo with the stored amplitude and exponent.
     */
    public final double evaluate(double value) {
        return Numeric.roundTo(value, amplitude, exponent);
    }
}
