/*
 * Packet with command 46 whose body carries three doubles as long fields with ids 1, 2 and 3. Each
 * is converted by Double.doubleToLongBits, so the exact IEEE 754 bit pattern is sent.
 */
package unnamed;

import java.util.Vector;

public final class RecordBuilder extends Packet {
    
    private static byte typeFirst = 1;
    private static byte typeSecond = 2;
    private static byte typeThird = 3;
    
    private double first;
    private double second;
    private double third;

    public RecordBuilder(double first, double second, double third) {
        super((byte)0);
        super.command = 46;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    protected final Vector buildBody() {
        Vector result;
        (result = super.buildBody()).addElement(PacketCodec.encodeLongField(typeFirst, Double.doubleToLongBits(this.first)));
        result.addElement(PacketCodec.encodeLongField(typeSecond, Double.doubleToLongBits(this.second)));
        result.addElement(PacketCodec.encodeLongField(typeThird, Double.doubleToLongBits(this.third)));
        return result;
    }
}
