/*
 * Reads a one-byte status from sub-packet 0 of a packet tagged command 70 and returns it from
 * getStatus. Sub-packet 1 is skipped and other types go to IncomingPacket.
 */
package unnamed;

import FenmeTor.TerminalException;

public final class JournalAckPacket extends IncomingPacket {

	private byte status;

	public JournalAckPacket(byte[] data) throws TerminalException {
		super(data);
		this.command = 70;
	}

	protected final void parseSubPacket(byte[] data) throws TerminalException {
		if (BinaryUtils.readUnsignedShort(data, 0) == 0) {
			this.status = BinaryUtils.readByte(data, 4);
		} else if (BinaryUtils.readUnsignedShort(data, 0) == 0x01) {
			// sub-packet 1 is accepted but ignored
		} else
			super.parseSubPacket(data);
	}
	
	public final byte getStatus() {
		return this.status;
	}

}
