package unnamed;

import FenmeTor.TerminalException;

import java.util.Vector;

public final class RowUpdatePacket extends IncomingPacket {

	private static byte TAG_ROW = 0x00;
	private static byte TAG_SOUND = 0x01;
	public static final byte TYPE_DEFAULT = SoundPlayer.SOUND_1;
	private byte sound;
	private Vector entries;

	public RowUpdatePacket(byte[] data) throws TerminalException {
		super(data);
		this.command = 60;
	}

	public final byte getSound() {
		return this.sound;
	}

	public final Vector getEntries() {
		if (this.entries == null)
			this.entries = new Vector();
		return this.entries;
	}

	/**
	 * Entries are created on the first sub-packet, so parsing works whenever it runs. Type 0 is a
	 * flags byte at offset 4 followed by an entry at offset 5, kept in arrival order. Type 1 sets
	 * sound.
	 */
	protected final void parseSubPacket(byte[] data) throws TerminalException {
		if (this.entries == null)
			this.entries = new Vector();
		if (BinaryUtils.readUnsignedShort(data, 0) == TAG_ROW) {
			byte flags = BinaryUtils.readByte(data, 4);
			IndexedEntry entry = IndexedEntry.readEntry(data, 5);
			entry.flags = flags;
			this.entries.addElement(entry);
		} else if (BinaryUtils.readUnsignedShort(data, 0) == TAG_SOUND) {
			this.sound = BinaryUtils.readByte(data, 4);
		} else
			super.parseSubPacket(data);
	}

}
