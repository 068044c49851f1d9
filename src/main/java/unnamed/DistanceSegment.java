package unnamed;

import FenmeTor.Fare;

public final class DistanceSegment extends Fare {
	public Double low = null;
	public Double high = null;

	public final void setRange(Double a, Double b) {
		this.low = a;
		this.high = b;
	}

	public DistanceSegment(int id, int serviceId, int seconds) {
		// Passes kind 2 to Fare.
		super((byte) 2, id, serviceId, seconds);
	}

	public final String describe() {
		return super.formatLine(ResourceStore.getString((short) 0x0044));
	}

	/**
	 * Amount is read as seconds and the fraction of a millisecond is truncated, so 1.5 gives 1500.
	 */
	public final long getElapsed() {
		return new Double(super.amount.doubleValue() * 1000).longValue();
	}

}
