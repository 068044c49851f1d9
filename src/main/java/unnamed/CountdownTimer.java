package unnamed;

import java.util.Vector;

import FenmeTor.Settings;

/**
 * One timer row of a countdown list: a title, the remaining time in ms and a label under it.
 * state 1 runs the timer; mode 0 shows the row, 1 shows it stopped at zero, 3 hides it; direction
 * 1 counts down and 0 counts up; level 0 is the normal colour, 1 and 2 the two alarm colours.
 * actions (ByteValue / ValueAction) are run when the time crosses zero.
 */
public final class CountdownTimer {
    public String title;
    public String label;
    public long remaining;
    public Vector actions = new Vector();
    private byte state;
    private byte mode;
    private byte direction;
    private byte level;
    private Rounding scale;
    private long lastTick;

    public CountdownTimer(byte state, String title, long remaining, String label, byte mode, byte direction, byte level) {
        this.state = state;
        this.title = title;
        this.remaining = remaining;
        this.label = label;
        this.mode = mode;
        this.direction = direction;
        this.level = level;
    }

    /**
     * A timer sub-packet: unsigned short type at 0 and length at 2, then state byte, title
     * (unsigned short length + UTF-8), remaining ms (long), label (length + UTF-8), mode,
     * direction and level bytes, and to the end pairs of an action byte and its int argument.
     */
    public static CountdownTimer parse(byte[] data) {
        int offset = 4;
        byte state = BinaryUtils.readByte(data, offset);
        offset++;
        String title = PacketCodec.decodeString(data, offset);
        offset += 2 + BinaryUtils.readUnsignedShort(data, offset);
        long remaining = BinaryUtils.readLong(data, offset);
        offset += 8;
        String label = PacketCodec.decodeString(data, offset);
        offset += 2 + BinaryUtils.readUnsignedShort(data, offset);
        CountdownTimer timer = new CountdownTimer(state, title, remaining, label, BinaryUtils.readByte(data, offset), BinaryUtils.readByte(data, offset + 1), BinaryUtils.readByte(data, offset + 2));
        offset += 3;
        while (offset + 5 <= data.length) {
            timer.addAction(BinaryUtils.readByte(data, offset), new Integer(BinaryUtils.readInt(data, offset + 1)));
            offset += 5;
        }
        return timer;
    }

    public final byte getState() {
        return this.state;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte getDirection() {
        return this.direction;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final void setLevel(byte level) {
        this.level = level;
    }

    /** The level once zero is crossed: 1 when the time has run past zero, else 0. */
    public final byte getPastZeroLevel() {
        return (byte) ((this.direction == 1 ? this.remaining < 0L : this.remaining > 0L) ? 1 : 0);
    }

    /** Moves the time by ms in the timer's direction. */
    public final void addTime(long ms) {
        if (this.direction == 1) {
            this.remaining -= ms;
        } else {
            this.remaining += ms;
        }
    }

    /**
     * Moves the time by what has passed since the last tick (the first tick only starts the
     * clock). True when this step crossed zero in the timer's direction.
     */
    public final boolean tick() {
        long now = System.currentTimeMillis();
        if (this.lastTick == 0L) {
            this.lastTick = now;
            return false;
        }
        long previous = this.remaining;
        addTime(now - this.lastTick);
        this.lastTick = now;
        return previous >= 0L && this.remaining < 0L && this.direction == 1
                || previous <= 0L && this.remaining > 0L && this.direction == 0;
    }

    /** The time without sign as h:mm:ss, rounded by the scale when one is set. */
    public final String formatTime() {
        long ms = Math.abs(this.remaining);
        if (this.scale != null) {
            ms = (long) this.scale.evaluate((double) ms);
        }
        return TextUtil.formatTime(ms);
    }

    /** The digit height as a share of the display height. */
    public final double getFraction() {
        return 1.0 / 3;
    }

    /**
     * The colour of the row for its level: the theme text colour at level 0, and at levels 1
     * and 2 the theme colour class (0x01000000 / 0x02000000) with its colour, which the lists
     * recolour when the theme changes.
     */
    public final int getColor() {
        Settings settings = Settings.getInstance();
        if (this.level == 0) {
            return settings.getColor(2, -1);
        }
        return (this.level << 24) | (settings.getColor(this.level == 1 ? 6 : 3, -1) & 0xFFFFFF);
    }

    /** Adds an action run when zero is crossed; arg is its Integer argument or null. */
    public final void addAction(byte action, Object arg) {
        if (arg == null) {
            this.actions.addElement(new ByteValue(action));
        } else {
            this.actions.addElement(new ValueAction(action, ((Integer) arg).intValue()));
        }
    }

    public final void setScale(Rounding scale) {
        this.scale = scale;
    }
}
