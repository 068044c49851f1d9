package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The framing every packet rests on: big-endian helpers and the 2-byte length and command slots. */
public class WireFormatTest {

    @Test
    public void outgoingPacketHasTwoByteLengthAndCommand() throws Exception {
        assertArrayEquals(new byte[] {0x2A, 0x00, 0x05, 0x0F, (byte) 0xFF}, new DefaultPacket().toBytes());
    }

    @Test
    public void timeFieldIsSentOnce() throws Exception {
        DefaultPacket packet = new DefaultPacket();
        packet.time = 7;
        assertArrayEquals(new byte[] {0x2A, 0x00, 0x11, 0x0F, (byte) 0xFF, 0x00, (byte) 0xFC, 0x00, 0x08, 0, 0, 0, 0, 0, 0, 0, 7},
                packet.toBytes());
    }

    @Test
    public void numbersAreBigEndian() {
        byte[] b = new byte[8];
        BinaryUtils.writeLong(b, 0, 0x0102030405060708L);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, b);
        assertEquals(0x0102, BinaryUtils.readUnsignedShort(b, 0));
        assertEquals(0x05060708, BinaryUtils.readInt(b, 4));
        assertEquals(0x0102030405060708L, BinaryUtils.readLong(b, 0));
    }
}
