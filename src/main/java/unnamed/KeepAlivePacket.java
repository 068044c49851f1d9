package unnamed;

import java.util.Vector;

/**
 * Command 7: the keep-alive. It repeats the login (string fields 0 and 1) with the request queue
 * state (int field 2), the order status (byte field 3) and the order id (int field 4).
 */
public final class KeepAlivePacket extends Packet {
    private String login;
    private String password;
    private int state;
    private byte status;
    private int orderId;

    public KeepAlivePacket(String login, String password, int state, byte status, int orderId) {
        super((byte) 0);
        command = 7;
        this.login = login;
        this.password = password;
        this.state = state;
        this.status = status;
        this.orderId = orderId;
    }

    protected final Vector buildBody() {
        Vector vector = super.buildBody();
        vector.addElement(PacketCodec.encodeStringField(0, this.login));
        vector.addElement(PacketCodec.encodeStringField(1, this.password));
        vector.addElement(PacketCodec.encodeIntField(2, this.state));
        vector.addElement(PacketCodec.encodeByteField(3, this.status));
        vector.addElement(PacketCodec.encodeIntField(4, this.orderId));
        return vector;
    }
}
