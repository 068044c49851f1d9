/*
 * Reads a list-retitling packet (command 68), in which each sub-packet is identified by an
 * unsigned short at offset 0. Type 0 carries the title, type 2 the list id and type 3 the scroll
 * position. Type 1 is ignored, and any other type goes to the superclass.
 */
package unnamed;

import FenmeTor.TerminalException;

public final class ListTitlePacket extends IncomingPacket {
	/** The new title. */
	private String title;

	/** The id of the list to retitle. */
	private int listId;

	/** The list's scroll position. */
	private int position;

	public ListTitlePacket(byte[] data) throws TerminalException {
		super(data);
		command = 68;
	}

	protected final void parseSubPacket(byte[] data) throws TerminalException {
		byte[] b;
		switch (BinaryUtils.readUnsignedShort(data, 0)) {
			case 0:
				// The title's byte length is at offset 2 and its UTF bytes start at offset 4.
				b = new byte[BinaryUtils.readUnsignedShort(data, 2)];
				System.arraycopy(data, 4, b, 0, b.length);
				title = BinaryUtils.readUtf(b, true);
				break;
			case 1:
				break;
			case 2:
				listId = BinaryUtils.readUnsignedShort(data, 4);
				break;
			case 3:
				position = BinaryUtils.readInt(data, 4);
				break;
			default:
				super.parseSubPacket(data);
		}
	}

	public final String getTitle() {
		return title;
	}

	public final int getListId() {
		return listId;
	}

	public final int getPosition() {
		return position;
	}
}
