package unnamed;

public final class FixedSegment extends FenmeTor.MeterSegment {
    public FixedSegment(int orderId, int price) {
        super((byte) 4, orderId, price, 0);
    }

    /**
     * Result is the price, a space, then resource string 60.
     */
    public final String describe() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(this.price).append(" ")
                .append(ResourceStore.getString((short) 60));
        return buffer.toString();
    }
}
