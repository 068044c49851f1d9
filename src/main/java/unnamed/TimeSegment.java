package unnamed;

public class TimeSegment extends FenmeTor.Fare {
    
    public TimeSegment(int startTime, int endTime, int clientId) {
        super((byte) 1, startTime, endTime, clientId);
    }

    public String describe() {
        return this.formatLine(ResourceStore.getString((short) 80));
    }

    /**
     * Subtracted as int and then widened, so the difference itself is not made wider.
     */
    public final long getElapsed() {
        return (long) (this.endTime - this.startTime);
    }
}
