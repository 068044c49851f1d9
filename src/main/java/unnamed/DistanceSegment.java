package unnamed;

import FenmeTor.MeterSegment;

public final class DistanceSegment extends MeterSegment {
	public Double latitude = null;
	public Double longitude = null;

	public final void setPosition(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public DistanceSegment(int orderId, int price, int step) {
		// Passes kind 2 to MeterSegment.
		super((byte) 2, orderId, price, step);
	}

	public final String describe() {
		return super.formatLine(ResourceStore.getString((short) 0x0044));
	}

	/**
	 * Amount is the distance in km; this gives it in metres, truncated, so 1.5 gives 1500.
	 */
	public final long getElapsed() {
		return new Double(super.amount.doubleValue() * 1000).longValue();
	}

}
