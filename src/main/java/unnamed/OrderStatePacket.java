/*
 * Decodes an order's state from a sequence of sub-packets, each identified by an unsigned short at
 * offset 0. parseSubPacket stores each known type in its own field, with most fixed-width values
 * read from offset 4. Type 7 adds to a list of entries, and types 5 and 11 build the start and end
 * rate curves. Unknown types go first to a Tariff and otherwise to StatePacket. The getters only
 * return what parsing stored; fields never sent keep their Java defaults.
 */
package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

import java.util.Vector;

public final class OrderStatePacket extends StatePacket {
	private RateCurve startPoint;

	private RateCurve endPoint;

	private Vector entries;

	/**
	 * Set only by sub-packet 8, together with kind, ratio and description.
	 */
	private boolean loaded;

	private byte kind;

	private double ratio;

	private String description;

	private Tariff tariff;

	private int count;

	private byte mode;

	private boolean enabled;

	private boolean active;

	private String title;

	private long timestamp;

	private double latitude, longitude;

	private boolean closed;

	/** Distance. */
	private double distance;

	private int minLevel, maxLevel;

	private boolean hidden;

	/**
	 * Set by sub-packets 20 to 24 and never cleared in this class.
	 */
	private boolean dirty;

	private String note;

	private byte tag;

	private double weight;

	private int sequence;

	public String shortName;

	public OrderStatePacket(byte[] buf) throws TerminalException {
		super(buf);
	}

	/**
	 * Returns the screen state for this packet, as provided by the midlet.
	 */
	public final ScreenState toScreen() {
		return FenmeTorMidlet.getInstance().getOrCreateState(this);
	}

	protected final void parseSubPacket(byte[] data) throws TerminalException {
		int p;
		double d;
		switch (BinaryUtils.readUnsignedShort(data, 0)) {
			case 3:
				title = PacketCodec.decodeString(data, 2);
				break;
			case 4:
				timestamp = BinaryUtils.readLong(data, 4);
				break;
			case 5:
				startPoint = parsePoint(data);
				break;
			case 11:
				endPoint = parsePoint(data);
				break;
			case 6:
				latitude = PacketCodec.decodeDouble(data);
				break;
			case 7:
				// Each record: an 8-byte double, then a length-prefixed string.
				if (BinaryUtils.readUnsignedShort(data, 0) == 7) {
					// Each pass needs room for the 8-byte double and a 2-byte string length. For
					// example, a record at p = 4 with a 5-byte string has its double at 4..11, its
					// length at 12 and its text at 14..18, so the next p is 12 + 2 + 5 = 19.
					for (p = 4; p + 8 + 2 < data.length; p += 2 + BinaryUtils.readUnsignedShort(data, p)) {
						d = Double.longBitsToDouble(BinaryUtils.readLong(data, p));
						p += 8;

						String s = PacketCodec.decodeString(data, p);
						if (entries == null)
							entries = new Vector();
						// The entries list is created lazily, so getEntries returns null when no
						// type-7 sub-packet came.
						entries.addElement(new FixedExtra(-1, s, d));
					}
				}
				break;
			case 8:
				if (BinaryUtils.readUnsignedShort(data, 0) == 8) {
					this.loaded = true;
					this.kind = BinaryUtils.readByte(data, 4);
					// Sub-packet 8 layout: kind byte at 4, double bits at 5..12, string from 13.
					this.ratio = Double.longBitsToDouble(BinaryUtils.readLong(data, 5));
					this.description = PacketCodec.decodeString(data, 13);
				}
				break;
			case 9:
				count = BinaryUtils.readInt(data, 4);
				break;
			case 10:
				mode = BinaryUtils.readByte(data, 4);
				break;
			case 12:
				minLevel = BinaryUtils.readInt(data, 4);
				break;
			case 13:
				maxLevel = BinaryUtils.readInt(data, 4);
				break;
			case 14:
				longitude = PacketCodec.decodeDouble(data);
				break;
			case 15:
				enabled = BinaryUtils.readByte(data, 4) == 1;
				break;
			case 16:
				active = BinaryUtils.readByte(data, 4) == 1;
				break;
			case 17:
				closed = BinaryUtils.readByte(data, 4) == 1;
				break;
			case 18:
				distance = PacketCodec.decodeDouble(data);
				break;
			case 19:
				hidden = PacketCodec.decodeBoolean(data);
				break;
			case 20:
				note = PacketCodec.decodeString(data, 2);
				dirty = true;
				break;
			case 21:
				tag = BinaryUtils.readByte(data, 4);
				dirty = true;
				break;
			case 22:
				weight = PacketCodec.decodeDouble(data);
				dirty = true;
				break;
			case 23:
				dirty = true;
				break;
			case 24:
				sequence = BinaryUtils.readInt(data, 4);
				dirty = true;
				break;
			case 25:
				shortName = PacketCodec.decodeString(data, 2);
				break;
			default:
				// The first unknown sub-packet a fresh Tariff accepts becomes the tariff.
				// Later ones are offered to it, and only those it rejects go to the superclass.
				Tariff c = new Tariff();
				// A fresh Tariff is built on every unknown sub-packet, but it is kept only while
				// no tariff is set.
				if (tariff == null && c.parse(data)) {
					tariff = c;
				} else if (tariff == null || !tariff.parse(data)) {
					super.parseSubPacket(data);
				}
		}
	}

	/**
	 * Returns null unless the type is 5 or 11. Layout: short at 4, doubles at 6 and 14, short at
	 * 22, then two (byte, double) pairs at 24/25 and 33/34, ending at byte 41.
	 */
	private static RateCurve parsePoint(byte[] data) {
		if (BinaryUtils.readUnsignedShort(data, 0) != 5
			&& BinaryUtils.readUnsignedShort(data, 0) != 11) {
			return null;
		}
		int idx = BinaryUtils.readUnsignedShort(data, 4);

		double a = Double.longBitsToDouble(BinaryUtils.readLong(data, 6));
		double b = Double.longBitsToDouble(BinaryUtils.readLong(data, 14));

		int index = BinaryUtils.readUnsignedShort(data, 22);

		byte mode1 = BinaryUtils.readByte(data, 24);
		double value1 = Double.longBitsToDouble(BinaryUtils.readLong(data, 25));

		byte mode2 = BinaryUtils.readByte(data, 33);
		double value2 = Double.longBitsToDouble(BinaryUtils.readLong(data, 34));

		return new RateCurve(idx, a, b, index, mode1, value1, mode2, value2);
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final Tariff getTariff() {
		return tariff;
	}

	public final String getTitle() {
		return title;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final Vector getEntries() {
		return entries;
	}

	public final byte getKind() {
		return kind;
	}

	public final double getRatio() {
		return ratio;
	}

	public final String getDescription() {
		return description;
	}

	public final int getCount() {
		return count;
	}

	public final byte getMode() {
		return mode;
	}

	public final RateCurve getStartPoint() {
		return startPoint;
	}

	public final RateCurve getEndPoint() {
		return endPoint;
	}

	public final int getMinLevel() {
		return minLevel;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Gives the start curve's threshold when that curve starts at about 0, and 0 when there is no
	 * start curve or its start value is not near 0.
	 */
	public final int getZeroOffset() {
		if (startPoint != null && Numeric.approxEquals(startPoint.getStartValue(), 0d)) {
			return startPoint.getThreshold();
		}
		return 0;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final double getDistance() {
		return distance;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final String getNote() {
		return note;
	}

	public final byte getTag() {
		return tag;
	}

	public final double getWeight() {
		return weight;
	}

	public final int getSequence() {
		return sequence;
	}
}
