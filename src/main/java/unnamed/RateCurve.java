package unnamed;

public final class RateCurve {
	private byte outputMode;

	int threshold;
	double startValue;
	double increment;
	int step;
	byte inputMode;
	double inputStep;
	private double outputStep;


	public RateCurve(int threshold, double startValue, double increment, int step, byte inputMode, double inputStep, byte outputMode, double outputStep) {
		this.threshold = threshold;
		this.startValue = startValue;
		this.increment = increment;
		this.step = step;
		this.inputStep = inputStep;
		this.outputStep = outputStep;
		this.inputMode = inputMode;
		this.outputMode = outputMode;
	}
	
	public final int getThreshold() {
		return threshold;
	}
	
	public final double getStartValue() {
		return startValue;
	}

	/**
	 * A base within 0.00001 of zero gives 0. Above threshold, the rate grows by increment per
	 * step, counting partial steps. Example: threshold 100, startValue 1.0, increment 0.5, step
	 * 10, value 130 gives 1.0 + 0.5 × 3 = 2.5 before the outputStep rounding.
	 */
	public final double valueAt(double baseValue) {
		if (Math.abs(baseValue) < 0.00001) return 0;
		
		double value = Numeric.roundTo(baseValue, inputStep, inputMode);
		double max = Math.max(0, value - threshold);
		double rate = startValue;
		if (max > 0) {
			rate = Numeric.roundTo(rate + increment * (max / step), outputStep, outputMode);
		}
		return rate;
	}
}
