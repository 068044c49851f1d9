/*
 * Reads an int value from sub-packet 0 and a kind byte from sub-packet 1 of a packet tagged
 * command 73. Other types go to IncomingPacket, and a field stays 0 when its sub-packet is absent.
 */
package unnamed;

import FenmeTor.TerminalException;

public final class OrderCommandPacket extends IncomingPacket {
	private byte kind;
	private int value;

	public OrderCommandPacket(byte[] data) throws TerminalException {
		super(data);
		this.command = 73;
	}

	protected final void parseSubPacket(byte[] data) throws TerminalException {
		if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
			this.value = BinaryUtils.readInt(data, 4);
		} else if (BinaryUtils.readUnsignedShort(data, 0) == 1) {
			this.kind = BinaryUtils.readByte(data, 4);
		} else
			super.parseSubPacket(data);
	}

	public final byte getKind() {
		return this.kind;
	}

	public final int getValue() {
		return this.value;
	}

}
