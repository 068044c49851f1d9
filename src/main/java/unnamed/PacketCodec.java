/*
 * Builds and reads fields laid out as a 2-byte field id, a 2-byte value length and then the value,
 * the layout InputFormPacket parses. extractRecord cuts one such field out of a buffer. The
 * encode*Field methods build one, the decode methods read its value at offset 4, and concat joins
 * encoded pieces. The static methods keep no state; an instance only holds the code and amount
 * given to its constructor.
 */
package unnamed;

public class PacketCodec {

	private int code;

	private double amount;

	public PacketCodec(int code, String operationId, double amount) {
		this.code = code;
		this.amount = amount;
	}

	public final int getCode() {
		return this.code;
	}

	public final double getAmount() {
		return this.amount;
	}

	public PacketCodec() {
	}

	/**
	 * Returns a copy of the 4-byte header plus length bytes. It returns null when the offset is
	 * outside data, fewer than 4 bytes remain, or the stated length runs past the end. Example: in
	 * 10 bytes at offset 0, a length of 6 gives a 10-byte copy and a length of 7 gives null.
	 */
	public static byte[] extractRecord(byte[] data, int headerOffset) {
		if (headerOffset < 0 || headerOffset >= data.length || data.length - headerOffset < 4) {
			return null;
		}
		int packetLength = BinaryUtils.readUnsignedShort(data,
				headerOffset + 2);
		if (headerOffset + packetLength >= data.length
				|| packetLength > data.length - headerOffset - 4) {
			return null;
		}
		byte[] packet = new byte[packetLength + 4];
		System.arraycopy(data, headerOffset, packet, 0, packet.length);
		return packet;
	}

	public static byte[] encodeStringField(int fieldId, String value) {
		byte[] valueBytes = BinaryUtils.toUtfBytes(value, true);
		byte[] packet = new byte[4 + valueBytes.length];
		BinaryUtils.writeShort(packet, 0, fieldId);
		// The length field holds the UTF byte count, which can exceed the character count.
		BinaryUtils.writeShort(packet, 2, valueBytes.length);
		System.arraycopy(valueBytes, 0, packet, 4, valueBytes.length);
		return packet;
	}

	public static byte[] encodeIntField(int fieldId, int value) {
		byte[] packet = new byte[8];
		BinaryUtils.writeShort(packet, 0, fieldId);
		// Length 4, then the int written through writeUnsignedInt.
		BinaryUtils.writeShort(packet, 2, 4);
		BinaryUtils.writeUnsignedInt(packet, 4, value);
		return packet;
	}

	public static byte[] encodeShortField(int fieldId, int value) {
		byte[] buf = new byte[6];
		BinaryUtils.writeShort(buf, 0, fieldId);
		BinaryUtils.writeShort(buf, 2, 2);
		BinaryUtils.writeShort(buf, 4, value);
		return buf;
	}

	public static byte[] encodeLongField(int fieldId, long value) {
		byte[] buf = new byte[12];
		BinaryUtils.writeShort(buf, 0, fieldId);
		BinaryUtils.writeShort(buf, 2, 8);
		BinaryUtils.writeLong(buf, 4, value);
		return buf;
	}

	public static byte[] encodeDoubleField(int fieldId, double value) {
		byte[] buf = new byte[12];
		BinaryUtils.writeShort(buf, 0, fieldId);
		BinaryUtils.writeShort(buf, 2, 8);
		// Raw bits are written, matching decodeDouble and the item parser in InputFormPacket.
		BinaryUtils.writeLong(buf, 4, Double.doubleToLongBits(value));
		return buf;
	}

	public static byte[] encodeByteField(int fieldId, byte value) {
		byte[] buf = new byte[5];
		BinaryUtils.writeShort(buf, 0, fieldId);
		BinaryUtils.writeShort(buf, 2, 1);
		BinaryUtils.writeByte(buf, 4, value);
		return buf;
	}

	/**
	 * Reads a 2-byte byte count at offset and the bytes after it. A zero count, or one larger than
	 * the bytes left, returns an empty string instead of throwing.
	 */
	public static String decodeString(byte[] data, int offset) {
		int lenBytes = BinaryUtils.readUnsignedShort(data, offset);
		if (lenBytes == 0 || lenBytes > data.length - offset - 2) {
			return "";
		}
		byte[] buf = new byte[lenBytes];
		System.arraycopy(data, offset + 2, buf, 0, buf.length);
		return BinaryUtils.readUtf(buf, true);
	}

	public static double decodeDouble(byte[] data) {
		return Double.longBitsToDouble(BinaryUtils.readLong(data, 4));
	}

	public static boolean decodeBoolean(byte[] buf) {
		// Byte 4 equal to 1 is true; any other value is false.
		return BinaryUtils.readByte(buf, 4) == 1;
	}

	/**
	 * Null parts are skipped, and a null or empty array gives an empty array. Example: parts of 2,
	 * null and 3 bytes give 5 bytes in order.
	 */
	public static byte[] concat(byte[][] parts) {
		if (parts == null || parts.length == 0) {
			return new byte[0];
		}
		int totalLen = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null) {
				continue;
			}
			totalLen += parts[i].length;
		}
		byte[] out = new byte[totalLen];
		int pos = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null) {
				continue;
			}
			System.arraycopy(parts[i], 0, out, pos, parts[i].length);
			pos += parts[i].length;
		}
		return out;
	}

	/**
	 * A string inside a field: a 2-byte byte count, then the UTF-8 bytes (the form decodeString
	 * reads). null is written as the empty string (journal entries reloaded from the store carry
	 * no label).
	 */
	public static byte[] encodeString(String value) {
		byte[] valueBytes = BinaryUtils.toUtfBytes(value == null ? "" : value, true);
		byte[] buf = new byte[2 + valueBytes.length];
		BinaryUtils.writeShort(buf, 0, valueBytes.length);
		System.arraycopy(valueBytes, 0, buf, 2, valueBytes.length);
		return buf;
	}

	/**
	 * These give bare values with no field id or length header, for building a field's value piece
	 * by piece with concat.
	 */
	public static byte[] encodeShort(int val) {
		byte[] buf = new byte[2];
		BinaryUtils.writeShort(buf, 0, val);
		return buf;
	}

	public static byte[] encodeInt(int val) {
		byte[] buf = new byte[4];
		BinaryUtils.writeUnsignedInt(buf, 0, val);
		return buf;
	}

	public static byte[] encodeLong(long val) {
		byte[] buf = new byte[8];
		BinaryUtils.writeLong(buf, 0, val);
		return buf;
	}
}
