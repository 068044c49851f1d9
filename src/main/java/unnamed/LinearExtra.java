package unnamed;

public final class LinearExtra extends Numeric {
    
    private boolean relative;
    private double base;
    private double origin;
    private double scale;
    private double range;
    private double inputStep;
    private double amountStep;

    public LinearExtra(int index, String title, byte type, boolean relative, double base, double origin, double scale, double range, double inputStep, double amountStep) {
        super(index, type, title);
        this.relative = relative;
        this.base = base;
        this.origin = origin;
        this.scale = scale;
        this.range = range;
        this.inputStep = inputStep;
        this.amountStep = amountStep;
    }

    /**
     * Rounds the input to inputStep, maps it linearly, then rounds to amountStep. In relative mode,
     * base 10, origin 2, range 4, scale 8 and input 6 give 10 + (6-2)/4*8 = 18 before the final
     * rounding. state keeps the rounded input truncated to int.
     */
    public final double computeValue(double value) {
        double b = this.relative ? this.base : 0.0D;
        double rounded = Numeric.roundTo(value, this.inputStep, 0);
        value = Numeric.roundTo(b + (rounded - (this.relative ? this.origin : 0.0D)) / this.range * this.scale, this.amountStep, 0);
        amount = value;
        state = new Double(rounded).intValue();
        return value;
    }

    /**
     * Copies the configuration only; amount and state start fresh.
     */
    public final Numeric self() {
        return new LinearExtra(index, label, type, relative, base, origin, scale, range, inputStep, amountStep);
    }
}
