/*
 * Collects a countdown state from sub-packets and turns it into a screen state. Type 7 adds
 * CountdownTimer items, type 3 sets the title and type 6 fills a table of texts keyed by a byte.
 * Each collection is created on its first sub-packet, so one that never arrives reaches
 * createListState as null.
 */
package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

import java.util.Hashtable;
import java.util.Vector;

public final class CountdownStatePacket extends StatePacket{
	private Vector rawRecords;
	private Vector rawRecords2;
	private String title;
	private Hashtable texts;
	private Vector items;

	public CountdownStatePacket(byte[] data) throws TerminalException {
		super(data);
	}

	/**
	 * Sub-packets are dispatched on the unsigned short at offset 0. The short at offset 2 is the
	 * payload length, and the payload starts at offset 4. Types 4 and 5 append raw bytes across
	 * repeated sub-packets. Other types go to StatePacket.
	 */
	protected final void parseSubPacket(byte[] data) throws TerminalException {
		if(BinaryUtils.readUnsignedShort(data, 0) == 4){
			if(rawRecords == null)
				rawRecords = new Vector();
			for (int i = 4; i < data.length; i++) {
				rawRecords.addElement(new Byte(data[i]));
			}
		}else if(BinaryUtils.readUnsignedShort(data, 0) == 5){
			if(rawRecords2 == null)
				rawRecords2 = new Vector();
			for (int i = 4; i < data.length; i++) {
				rawRecords2.addElement(new Byte(data[i]));
			}
		}else if(BinaryUtils.readUnsignedShort(data, 0) == 7){
			if(items == null)
				items = new Vector();
			// Each type-7 sub-packet adds one timer, parsed from the whole sub-packet, in arrival
			// order.
			items.addElement(CountdownTimer.parse(data));
		}else if(BinaryUtils.readUnsignedShort(data, 0) == 3){
			// The title takes exactly the declared payload length, so bytes past it are ignored.
			byte[] temp = new byte[BinaryUtils.readUnsignedShort(data, 2)];
			System.arraycopy(data, 4, temp, 0, temp.length);
			title = BinaryUtils.readUtf(temp, true);
		}else if(BinaryUtils.readUnsignedShort(data, 0) == 6){
			if(texts == null)
				texts = new Hashtable();
			// Type 6 is a key byte at offset 4, then text of length minus one bytes from offset 5;
			// length 6 gives a 5-byte text, and a repeated key replaces the earlier text.
			byte key = BinaryUtils.readByte(data, 4);
			byte[] temp = new byte[BinaryUtils.readUnsignedShort(data, 2) - 1];
			System.arraycopy(data, 5, temp, 0, temp.length);
			String val = BinaryUtils.readUtf(temp, true);
			texts.put(new Byte(key), val);
		}else
			super.parseSubPacket(data);
	}

	public final ScreenState toScreen() {
		// Items go before the two raw byte lists in the call.
		return FenmeTorMidlet.getInstance().createListState(title, items, rawRecords, rawRecords2, texts);
	}
}
