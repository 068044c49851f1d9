/*
 * Base network packet that serialises to bytes. buildBody lists byte-array parts: marker 42, a
 * two-byte length slot, the two-byte command and an optional time field 252. toBytes appends
 * coordinate fields 254 and 253 only when both coordinates are away from zero, then checks the
 * parts, joins them and writes the total length into the slot. An override of buildBody must keep
 * the marker first and at least three parts, since toBytes checks both and writes the length at
 * offset 1.
 */
package unnamed;

import FenmeTor.TerminalException;

import java.util.Enumeration;
import java.util.Vector;

public class Packet
{
  protected int command = -1;
  public double coordX = 0.0D;
  public double coordY = 0.0D;
  public long time;

  public Packet(byte paramByte)
  {
  }

  public Packet()
  {
  }

  public final int getCommand()
  {
    return this.command;
  }

  protected Vector buildBody()
  {
    try
    {
      Vector parts = new Vector();
      byte[] marker = new byte[1];
      marker[0] = 42;
      parts.addElement(marker);
      byte[] lengthSlot = new byte[2];
      parts.addElement(lengthSlot);
      byte[] commandSlot = new byte[2];
      parts.addElement(commandSlot);
      BinaryUtils.writeShort(commandSlot, 0, this.command);
      if (this.time > 0L)
        parts.addElement(PacketCodec.encodeLongField(252, this.time));
      return parts;
    }
    catch (Exception e)
    {
      // On failure the error is logged and null is returned, which toBytes turns into a
      // TerminalException.
      ErrorLog.reportError(TextUtil.fillPlaceholder("Ошибка при формировании пакета ({0})", String.valueOf(this.command)), e);
    }
    return null;
  }

  public final byte[] toBytes()
    throws TerminalException
  {
    Vector parts = buildBody();
    // With only one coordinate set, neither is sent.
    if (parts != null && !Numeric.approxEquals(this.coordX, 0.0D))
    {
      if (!Numeric.approxEquals(this.coordY, 0.0D))
      {
        parts.addElement(PacketCodec.encodeDoubleField(254, this.coordX));
        parts.addElement(PacketCodec.encodeDoubleField(253, this.coordY));
      }
    }
    if (parts == null)
      throw new TerminalException("Отсутствуют данные для формирования пакета");
    if (((byte[])parts.firstElement())[0] != 42)
      throw new TerminalException("Неправильное начало пакета");
    if (parts.size() < 3)
      throw new TerminalException("Недостаточно данных для формирования пакета");
    // Lengths are summed first to size the array, then each part is copied in order. Marker 1 +
    // length 2 + command 2 gives a 5-byte packet with length 5.
    int length = 0;
    Enumeration sizes = parts.elements();
    while (sizes.hasMoreElements())
      length += ((byte[])sizes.nextElement()).length;
    byte[] packet = new byte[length];
    int offset = 0;
    Enumeration pieces = parts.elements();
    while (pieces.hasMoreElements())
    {
      byte[] part = (byte[])pieces.nextElement();
      System.arraycopy(part, 0, packet, offset, part.length);
      offset += part.length;
    }
    // total length goes right after the start marker
    BinaryUtils.writeShort(packet, 1, packet.length);
    return packet;
  }
}
