/*
 * Meter segment of kind 1 that describes itself through resource string 80 and reports elapsed
 * time as endTime minus startTime.
 */
package unnamed;

public class TimeSegment extends FenmeTor.MeterSegment {
    
    public TimeSegment(int orderId, int price, int step) {
        super((byte) 1, orderId, price, step);
    }

    public String describe() {
        return this.formatLine(ResourceStore.getString((short) 80));
    }

    public final long getElapsed() {
        return this.endTime - this.startTime;
    }
}
