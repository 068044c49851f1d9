/*
 * Parses a received packet. validate demands a non-null array of at least five bytes, then the
 * constructor walks the records that follow those five header bytes and passes each to
 * parseSubPacket. A record of type 255 sets subType from its byte 4, and any other type is logged
 * while parsing continues.
 */
package unnamed;

import FenmeTor.TerminalException;

public class IncomingPacket extends Packet {
	private byte subType;

	public IncomingPacket(byte[] data) throws TerminalException {
		super((byte) 0);
		subType = 0;
		validate(data);
		byte[] subPacket;
		int offset = 5;
		subPacket = PacketCodec.extractRecord(data, offset);
		// The walk stops when extractRecord returns null or the offset reaches the end; each
		// record advances the offset by its own length.
		while (subPacket != null && offset < data.length) {
			parseSubPacket(subPacket);
			offset += subPacket.length;
			subPacket = PacketCodec.extractRecord(data, offset);
		}
	}

	public final byte getSubType() {
		return subType;
	}

	protected void validate(byte[] data) throws TerminalException {
		if (data == null)
			throw new TerminalException("\u041f\u0430\u043a\u0435\u0442 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442");
		if (data.length < 5)
			throw new TerminalException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0434\u043b\u0438\u043d\u0430 \u043f\u0430\u043a\u0435\u0442\u0430");
	}

	protected void parseSubPacket(byte[] sub) throws TerminalException {
		if (BinaryUtils.readUnsignedShort(sub, 0) == 255) {
			subType = BinaryUtils.readByte(sub, 4);
			return;
		}
		ErrorLog.logException(new TerminalException((new StringBuffer(
				"\u041d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u0442\u0438\u043f \u043f\u043e\u0434\u043f\u0430\u043a\u0435\u0442\u0430: "))
						.append(BinaryUtils.readUnsignedShort(sub, 0))
								.toString()));
	}
}
