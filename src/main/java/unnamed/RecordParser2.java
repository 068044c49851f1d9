package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

import java.util.Hashtable;
import java.util.Vector;

public final class RecordParser2 extends ServerResponse
{
  private Vector byteItems;
  private byte mode;
  private Vector extraByteItems;
  private String text;
  private String caption;
  private Hashtable labels;

  public RecordParser2(byte[] paramArrayOfByte)
    throws TerminalException
  {
    super(paramArrayOfByte);
  }

  /**
   * Sub-packets are keyed by the unsigned short at offset 0. Keys not handled here go to the base
   * parser.
   */
  protected final void parseSubPacket(byte[] paramArrayOfByte)
    throws TerminalException
  {
    switch (BinaryUtils.readUnsignedShort(paramArrayOfByte, 0))
    {
    default:
      super.parseSubPacket(paramArrayOfByte);
      return;
    case 6:
      this.caption = PacketCodec.decodeString(paramArrayOfByte, 2);
      return;
    case 5:
      this.text = PacketCodec.decodeString(paramArrayOfByte, 2);
      return;
    // Types 3 and 4 append every byte from offset 4 onward. Repeated sub-packets add to the same
    // list rather than replacing it.
    case 3:
      if (this.byteItems == null)
        this.byteItems = new Vector();
      int i = 4;
      while (i < paramArrayOfByte.length)
      {
        this.byteItems.addElement(new Byte(paramArrayOfByte[i]));
        i++;
      }
      return;
    case 4:
      if (this.extraByteItems == null)
        this.extraByteItems = new Vector();
      int k = 4;
      while (k < paramArrayOfByte.length)
      {
        this.extraByteItems.addElement(new Byte(paramArrayOfByte[k]));
        k++;
      }
      return;
    case 8:
      this.mode = BinaryUtils.readByte(paramArrayOfByte, 4);
      return;
    // Only type 7 reaches the label code below, because every other case returns.
    case 7:
    }
    // key byte at offset 4, followed by the text of (length - 1) bytes
    if (this.labels == null)
      this.labels = new Hashtable();
    int j = BinaryUtils.readUnsignedShort(paramArrayOfByte, 2);
    // The length must cover the key byte and fit in the packet. For example, a length of 4 needs
    // at least 8 bytes (5 + 3).
    if ((j < 1) || (j - 1 > paramArrayOfByte.length - 5))
      throw new TerminalException("Неверная длина поля");
    byte b1 = BinaryUtils.readByte(paramArrayOfByte, 4);
    byte[] arrayOfByte = new byte[-1 + j];
    System.arraycopy(paramArrayOfByte, 5, arrayOfByte, 0, arrayOfByte.length);
    String str = BinaryUtils.readUtf(arrayOfByte, true);
    // A repeated key replaces the earlier label.
    this.labels.put(new Byte(b1), str);
  }

  /**
   * A missing caption or text becomes an empty string. The item vectors and labels are passed as
   * they are and may be null.
   */
  public final ScreenState toScreen()
  {
    FenmeTorMidlet localFenmeTor_2 = FenmeTorMidlet.getInstance();
    String str1 = this.caption == null ? "" : this.caption;
    String str2;
    if (this.text == null)
      str2 = "";
    else
      str2 = this.text;
    return localFenmeTor_2.createFormState(str1, str2, this.byteItems, this.mode, this.extraByteItems, this.labels);
  }
}
