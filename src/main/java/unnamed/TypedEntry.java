/*
 * ActionRequest built with (2, 0); as a FormPacket, SendTask logs its send failures.
 */
package unnamed;

public final class TypedEntry extends ActionRequest implements FormPacket {
    public TypedEntry(byte p, int sn) {
        super((byte) 2, 0);
    }
}
