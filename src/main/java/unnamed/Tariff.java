/*
 * Collects ints, bytes, doubles and one text string decoded by parse from tagged binary records.
 * Each record starts with an unsigned 2-byte tag at offset 0 and carries its value from offset 4:
 * a byte, an int, a double stored as 8 raw long bits, or, for tag 4116, a UTF string whose length
 * comes from the 2 bytes at offset 2. parse returns false for null data or an unknown tag and true
 * otherwise.
 */
package unnamed;

/**
 * A meter tariff, decoded one tagged record at a time; each parse call sets at most one field and
 * leaves the rest unchanged.
 */
public final class Tariff
{

	public int valueA;
	public int valueB;
	public int distancePrice;
	public int distanceStep;
	public int freeDistance;
	public int timePrice;
	public int timeStep;
	public int freeMinutes;
	public int stopSpeed;
	public int stopSeconds;
	public int moveSpeed;
	public int moveSeconds;
	public int waitPrice;
	public int waitStep;
	public int fixTimeout;
	public Double timeRounding;
	public byte timeRoundingMode;
	public Double distanceRounding;
	public byte distanceRoundingMode;
	public Double totalRounding;
	public byte totalRoundingMode;
	public String text;
	public static byte STEPS_DOWN = 0;
	public static byte STEPS_UP = 1;
	public static byte STEPS_FRACTIONAL = 2;
	public byte stepRounding;

	public Tariff()
	{
	}

	public final boolean parse(byte[] data)
	{
		if(data == null)
			return false;
		// The tag selects the field to set; bytes 2 and 3 are read only for the text tag.
		switch(BinaryUtils.readUnsignedShort(data, 0))
		{
		case 4117:
			stepRounding = BinaryUtils.readByte(data, 4);
			break;
		case 4105: valueA = BinaryUtils.readInt(data, 4); break;
		case 4109: valueB = BinaryUtils.readInt(data, 4); break;
		case 4097: distancePrice = BinaryUtils.readInt(data, 4); break;
		case 4098: distanceStep = BinaryUtils.readInt(data, 4); break;
		case 4118: freeDistance = BinaryUtils.readInt(data, 4); break;
		case 4099: timePrice = BinaryUtils.readInt(data, 4); break;
		case 4100: timeStep = BinaryUtils.readInt(data, 4); break;
		case 4119: freeMinutes = BinaryUtils.readInt(data, 4); break;
		case 4101: stopSpeed = BinaryUtils.readInt(data, 4); break;
		case 4102: stopSeconds = BinaryUtils.readInt(data, 4); break;
		case 4103: moveSpeed = BinaryUtils.readInt(data, 4); break;
		case 4104: moveSeconds = BinaryUtils.readInt(data, 4); break;
		case 4106: waitPrice = BinaryUtils.readInt(data, 4); break;
		case 4107: waitStep = BinaryUtils.readInt(data, 4); break;
		case 4108: fixTimeout = BinaryUtils.readInt(data, 4); break;
		// The eight bytes at offset 4 are read as a long and reinterpreted as the double's IEEE
		// 754 bits.
		case 4110: timeRounding = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4111: timeRoundingMode = BinaryUtils.readByte(data, 4); break;
		case 4112: distanceRounding = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4113: distanceRoundingMode = BinaryUtils.readByte(data, 4); break;
		case 4114: totalRounding = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4115: totalRoundingMode = BinaryUtils.readByte(data, 4); break;
		case 4116:
			// The length at offset 2 sizes a copy of the payload so only those bytes are decoded;
			// a length past the array end makes arraycopy throw.
			byte boolData[] = new byte[BinaryUtils.readUnsignedShort(data, 2)];
			System.arraycopy(data, 4, boolData, 0, boolData.length);
			text = BinaryUtils.readUtf(boolData, true);
			break;
		default:
			return false;
		}
		return true;
	}
}
