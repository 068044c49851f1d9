package unnamed;

/**
 * Holds settings decoded one tagged record at a time; each parse call sets at most one field and
 * leaves the rest unchanged.
 */
public final class ConfigRecord
{

	public int value4105;
	public int value4109;
	public int value4097;
	public int value4098;
	public int value4118;
	public int value4099;
	public int value4100;
	public int value4119;
	public int value4101;
	public int value4102;
	public int value4103;
	public int value4104;
	public int value4106;
	public int value4107;
	public int value4108;
	public Double double4110;
	public byte byte4111;
	public Double double4112;
	public byte byte4113;
	public Double double4114;
	public byte byte4115;
	public String text;
	public static byte KIND_ZERO = 0;
	public static byte KIND_ONE = 1;
	public static byte KIND_TWO = 2;
	public byte byte4117;

	public ConfigRecord()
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
			byte4117 = BinaryUtils.readByte(data, 4);
			break;
		case 4105: value4105 = BinaryUtils.readInt(data, 4); break;
		case 4109: value4109 = BinaryUtils.readInt(data, 4); break;
		case 4097: value4097 = BinaryUtils.readInt(data, 4); break;
		case 4098: value4098 = BinaryUtils.readInt(data, 4); break;
		case 4118: value4118 = BinaryUtils.readInt(data, 4); break;
		case 4099: value4099 = BinaryUtils.readInt(data, 4); break;
		case 4100: value4100 = BinaryUtils.readInt(data, 4); break;
		case 4119: value4119 = BinaryUtils.readInt(data, 4); break;
		case 4101: value4101 = BinaryUtils.readInt(data, 4); break;
		case 4102: value4102 = BinaryUtils.readInt(data, 4); break;
		case 4103: value4103 = BinaryUtils.readInt(data, 4); break;
		case 4104: value4104 = BinaryUtils.readInt(data, 4); break;
		case 4106: value4106 = BinaryUtils.readInt(data, 4); break;
		case 4107: value4107 = BinaryUtils.readInt(data, 4); break;
		case 4108: value4108 = BinaryUtils.readInt(data, 4); break;
		// Eight bytes are read as a long and reinterpreted as IEEE 754 double bits.
		case 4110: double4110 = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4111: byte4111 = BinaryUtils.readByte(data, 4); break;
		case 4112: double4112 = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4113: byte4113 = BinaryUtils.readByte(data, 4); break;
		case 4114: double4114 = new Double(Double.longBitsToDouble(BinaryUtils.readLong(data, 4))); break;
		case 4115: byte4115 = BinaryUtils.readByte(data, 4); break;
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
