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

  /**
   * The header is the marker 42, a two-byte length slot, then the two-byte command. toBytes
   * requires this marker first and at least three parts.
   */
  protected Vector buildBody()
  {
    try
    {
      Vector localVector = new Vector();
      byte[] arrayOfByte1 = new byte[1];
      arrayOfByte1[0] = 42;
      localVector.addElement(arrayOfByte1);
      byte[] arrayOfByte2 = new byte[2];
      localVector.addElement(arrayOfByte2);
      byte[] arrayOfByte3 = new byte[2];
      localVector.addElement(arrayOfByte3);
      BinaryUtils.writeShort((byte[])localVector.elementAt(2), 0, this.command);
      if (this.time > 0L)
        localVector.addElement(PacketCodec.encodeLongField(252, this.time));
      return localVector;
    }
    catch (Exception localException)
    {
      ErrorLog.reportError(TextUtil.fillPlaceholder("Ошибка при формировании пакета ({0})", String.valueOf(this.command)), localException);
    }
    return null;
  }

  public final byte[] toBytes()
    throws TerminalException
  {
    Vector localVector = buildBody();
    // Coordinates are sent only when both differ from zero by at least 0.00001. A single nonzero
    // coordinate is dropped.
    if (localVector != null && !Numeric.approxEquals(this.coordX, 0.0D))
    {
      boolean bool = Numeric.approxEquals(this.coordY, 0.0D);
      if (!bool)
      {
        localVector.addElement(PacketCodec.encodeDoubleField(254, this.coordX));
        localVector.addElement(PacketCodec.encodeDoubleField(253, this.coordY));
      }
    }
    if (localVector == null)
      throw new TerminalException("Отсутствуют данные для формирования пакета");
    if (((byte[])localVector.firstElement())[0] != 42)
      throw new TerminalException("Неправильное начало пакета");
    if (localVector.size() < 3)
      throw new TerminalException("Недостаточно данных для формирования пакета");
    // The first pass sums the part lengths. The second pass copies the parts in order into one
    // array.
    int i = 0;
    Enumeration localEnumeration1 = localVector.elements();
    while (localEnumeration1.hasMoreElements())
      i += ((byte[])localEnumeration1.nextElement()).length;
    byte[] arrayOfByte = new byte[i];
    int j = 0;
    Enumeration localEnumeration2 = localVector.elements();
    while (localEnumeration2.hasMoreElements())
    {
      byte[] arrayOfByte1 = (byte[])localEnumeration2.nextElement();
      System.arraycopy(arrayOfByte1, 0, arrayOfByte, j, arrayOfByte1.length);
      j += arrayOfByte1.length;
    }
    // total length goes right after the start marker
    BinaryUtils.writeShort(arrayOfByte, 1, arrayOfByte.length);
    return arrayOfByte;
  }
}
