/*
 * Holds one mutable byte that callers can share and change by reference.
 */
package unnamed;

public class ByteValue {

	public byte value;
	
	public ByteValue(byte value) {
		this.value = value;
	}
	
}
