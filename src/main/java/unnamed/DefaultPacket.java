/*
 * Packet whose command defaults to 4095 unless a byte command is given; the byte-array constructor
 * sets only that default.
 */
package unnamed;

public class DefaultPacket extends Packet
{
  public DefaultPacket()
  {
    super((byte)0);
    this.command = 4095;
  }

  public DefaultPacket(byte[] data)
  {
    this.command = 4095;
  }

  public DefaultPacket(byte command)
  {
    super((byte)0);
    this.command = command;
  }
}
