/*
 * Incoming packet with command 66, decoded one sub-packet at a time by the leading unsigned 16-bit
 * tag. Tag 0 carries a length-prefixed UTF text, tag 1 a kind byte, and tag 2 a byte appended to
 * items, created on first use. Any other tag goes to the superclass.
 */
package unnamed;

import FenmeTor.TerminalException;

import java.util.Vector;

public final class NoticePacket extends IncomingPacket {
	private String text;
	public byte kind;
	public Vector items;

	public NoticePacket(byte[] binaryData) throws TerminalException {
		super(binaryData);
		command = 66;
	}

	public final String getText() {
		if (text == null) {
			return "";
		}

		return text;
	}

	protected final void parseSubPacket(byte[] subPacket) throws TerminalException {
		switch (BinaryUtils.readUnsignedShort(subPacket, 0)) {
		case 0:
			// The text length sits at offset 2, and the text bytes start at offset 4.
			byte[] textBytes = new byte[BinaryUtils.readUnsignedShort(subPacket, 2)];
			System.arraycopy(subPacket, 4, textBytes, 0, textBytes.length);
			this.text = BinaryUtils.readUtf(textBytes, true);
			break;
		case 1:
			this.kind = BinaryUtils.readByte(subPacket, 4);
			break;
		case 2:
			if (this.items == null) {
				this.items = new Vector();
			}

			Vector list = this.items;
			list.addElement(new Byte(BinaryUtils.readByte(subPacket, 4)));
			break;
		default:
			super.parseSubPacket(subPacket);
		}

	}
}
