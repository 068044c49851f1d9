/*
 * Builds a packet with command 0x27 whose body adds a type byte, fixed at 2, under tag 0 and the
 * given string under tag 1.
 */
package unnamed;

import java.util.Vector;

public final class DiagnosticReport extends Packet {

	private byte keyTag = 0, valueTag = 1, type;

	private String value;
		
	public DiagnosticReport(byte b, String value) {
		super((byte) 0);
		command = 0x27;
		type = 2;
		this.value = value;
	}	
	

	protected final Vector buildBody() {
		Vector ret = super.buildBody();
		
		ret.addElement(PacketCodec.encodeByteField(0, type));
		ret.addElement(PacketCodec.encodeStringField(valueTag, value));
		return ret;
	}
	
	
}
