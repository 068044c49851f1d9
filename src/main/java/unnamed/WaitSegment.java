package unnamed;

import FenmeTor.MeterSegment;

/**
 * Wait (standing) segment of the meter, kind 3: started and ended by the driver's start/stop
 * commands; billed at price per perMinutes minutes.
 */
public final class WaitSegment extends MeterSegment {

    public WaitSegment(int orderId, int price, int perMinutes) {
        super((byte) 3, orderId, price, perMinutes);
    }

    public final String describe() {
        return this.formatLine(ResourceStore.getString((short) 80));
    }

    public final long getElapsed() {
        return this.endTime - this.startTime;
    }
}
