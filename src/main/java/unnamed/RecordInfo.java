package unnamed;

import FenmeTor.TerminalException;

/**
 * Sub-packets are keyed by an unsigned short at offset 0. Types not handled here go to the
 * superclass.
 */
public final class RecordInfo extends ResponsePacket2 {
	/** 名称 */
	private String name;

	/** 优先级 */
	private int priority;

	/** 等级 */
	private int level;

	public RecordInfo(byte[] data) throws TerminalException {
		super(data);
		command = 68;
	}

	protected final void parseSubPacket(byte[] data) throws TerminalException {
		byte[] b;
		switch (BinaryUtils.readUnsignedShort(data, 0)) {
			case 0:
				// Type 0 has a length at offset 2, followed by that many UTF bytes from offset 4.
				b = new byte[BinaryUtils.readUnsignedShort(data, 2)];
				System.arraycopy(data, 4, b, 0, b.length);
				name = BinaryUtils.readUtf(b, true);
				break;
			case 1:
				break;
			case 2:
				priority = BinaryUtils.readUnsignedShort(data, 4);
				break;
			case 3:
				level = BinaryUtils.readInt(data, 4);
				break;
			default:
				super.parseSubPacket(data);
		}
	}

	public final String getName() {
		return name;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getLevel() {
		return level;
	}
}
