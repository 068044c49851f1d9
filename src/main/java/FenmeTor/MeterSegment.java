package FenmeTor;

import java.util.Vector;

import unnamed.BinaryUtils;
import unnamed.ResourceStore;

public class MeterSegment {

    private byte kind;
    public long startTime;
    public long endTime;
    public Double amount;
    public double price;
    private double step;
    Vector speeds;
    double ratio = 0.0;

    public MeterSegment() {
        this.kind = 0;
    }

    /**
     * Both timestamps start at the current adjusted time and amount starts at zero. The third
     * argument is stored as price and the fourth as step.
     */
    protected MeterSegment(byte kind, int orderId, int price, int step) {
        this.kind = kind;
        this.amount = new Double(0.0);
        this.startTime = BinaryUtils.getAdjustedTime();
        this.endTime = BinaryUtils.getAdjustedTime();
        this.price = price;
        this.step = step;
        this.speeds = new Vector();
    }

    public final byte getKind() {
        return this.kind;
    }

    /**
     * Always sets kind 3; the argument has no effect.
     */
    public final void reset(byte sensors) {
        this.kind = 3;
    }

    /**
     * Records one speed sample (km/h) taken while this segment runs.
     */
    public final void addSpeed(double speed) {
        this.speeds.addElement(new Double(speed));
    }

    public long getElapsed() {
        return 0L;
    }

    public String describe() {
        return "";
    }

    /**
     * Builds "<price> <string 60> <string 59> <step> <unitText>". Both numbers print as doubles,
     * e.g. "10.0".
     */
    protected final String formatLine(String unitText) {
        StringBuffer sb = new StringBuffer();
        sb.append(this.price).append(" ").append(ResourceStore.getString((short)60)).append(" ").
                append(ResourceStore.getString((short)59)).append(" ").append(this.step).append(" ").
                append(unitText);
        return sb.toString();
    }
}
