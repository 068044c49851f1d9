package unnamed;

/**
 * Holds settings decoded one tagged record at a time; each parse call sets at most one field and
 * leaves the rest unchanged.
 */
public final class Tariff
{

	public int valueA;
	public int valueB;
	public int valueC;
	public int valueD;
	public int valueE;
	public int valueF;
	public int valueG;
	public int valueH;
	public int valueI;
	public int valueJ;
	public int valueK;
	public int valueL;
	public int valueM;
	public int valueN;
	public int valueO;
	public Double doubleP;
	public byte byteQ;
	public Double doubleR;
	public byte byteS;
	public Double doubleT;
	public byte byteU;
	public String text;
	public static byte KIND_ZERO = 0;
	public static byte KIND_ONE = 1;
	public static byte KIND_TWO = 2;
	public byte byteY;

	public Tariff()
	{
	}

	/**
	 * The tag is a short at offset 0 and the payload starts at offset 4. Returns false for null
	 * data or an unknown tag, changing nothing.
	 */
	public final boolean parse(byte[] data)
	{
		if(data == null)
			return false;
		switch(BinaryUtils.readUnsignedShort(data, 0))
		{
		case 4117:
			byteY = BinaryUtils.readByte(data, 4);
			break;
		case 4105: valueA = BinaryUtils.readInt(data, 4); break;
		case 4109: valueB = BinaryUtils.readInt(data, 4); break;
		case 4097: valueC = BinaryUtils.readInt(data, 4); break;
		case 4098: valueD = BinaryUtils.readInt(data, 4); break;
		case 4118: valueE = BinaryUtils.readInt(data, 4); break;
		case 4099: valueF = BinaryUtils.readInt(data, 4); break;
		case 4100: valueG = BinaryUtils.readInt(data, 4); break;
		case 4119: valueH = BinaryUtils.readInt(data, 4); break;
		case 4101: valueI = BinaryUtils.readInt(data, 4); break;
		case 4102: valueJ = BinaryUtils.readInt(data, 4); break;
		case 4103: valueK = BinaryUtils.readInt(data, 4); break;
		case 4104: valueL = BinaryUtils.readInt(data, 4); break;
		case 4106: valueM = BinaryUtils.readInt(data, 4); break;
		case 4107: valueN = BinaryUtils.readInt(data, 4); break;
		case 4108: valueO = BinaryUtils.readInt(data, 4); break;
		// Eight bytes are read as a long and reinterpreted as IEEE 754 double bits.
		case 4110: doubleP = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4111: byteQ = BinaryUtils.readByte(data, 4); break;
		case 4112: doubleR = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4113: byteS = BinaryUtils.readByte(data, 4); break;
		case 4114: doubleT = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4115: byteU = BinaryUtils.readByte(data, 4); break;
		case 4116:
			// Only this tag uses the short at offset 2, as the string length in bytes; e.g. length
			// 5 copies data[4..8].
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
