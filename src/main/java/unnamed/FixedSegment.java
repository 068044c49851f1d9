package unnamed;

public final class FixedSegment extends FenmeTor.Fare {
    public FixedSegment(int first, int second) {
        super((byte) 4, first, second, 0);
    }

    /**
     * Result is the scale value, a space, then resource string 60.
     */
    public final String describe() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(this.scale).append(" ")
                .append(ResourceStore.getString((short) 60));
        return buffer.toString();
    }
}
