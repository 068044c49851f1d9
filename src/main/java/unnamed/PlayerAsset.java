package unnamed;

import FenmeTor.TerminalException;

import java.util.Vector;

public final class PlayerAsset extends ResponsePacket2 {

	private static byte KIND_A = 0x00;
	private static byte KIND_B = 0x01;
	public static final byte TYPE_DEFAULT = SoundPlayer.SOUND_1;
	private byte kind;
	private Vector entries;

	public PlayerAsset(byte[] data) throws TerminalException {
		super(data);
		this.command = 60;
	}

	public final byte getKind() {
		return this.kind;
	}

	public final Vector getEntries() {
		if (this.entries == null)
			this.entries = new Vector();
		return this.entries;
	}

	/**
	 * Entries are created on the first sub-packet, so parsing works whenever it runs. Type 0 is a
	 * flags byte at offset 4 followed by an entry at offset 5, kept in arrival order. Type 1 sets
	 * kind.
	 */
	protected final void parseSubPacket(byte[] data) throws TerminalException {
		if (this.entries == null)
			this.entries = new Vector();
		if (BinaryUtils.readUnsignedShort(data, 0) == KIND_A) {
			byte flags = BinaryUtils.readByte(data, 4);
			IndexedEntry entry = IndexedEntry.readEntry(data, 5);
			entry.flags = flags;
			this.entries.addElement(entry);
		} else if (BinaryUtils.readUnsignedShort(data, 0) == KIND_B) {
			this.kind = BinaryUtils.readByte(data, 4);
		} else
			super.parseSubPacket(data);
	}

}
