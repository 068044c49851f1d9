/*
 * Parses a question screen out of typed sub-packets and turns it into a form state. parseSubPacket
 * reads a two-byte type at offset 0: 6 and 5 set the caption and text, 3 and 4 collect bytes into
 * two lists, 8 sets a mode byte, 7 stores a label under a key byte, and every other type goes to
 * StatePacket. toScreen swaps a missing caption or text for an empty string and hands every part
 * to the midlet's createFormState.
 */
package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

import java.util.Hashtable;
import java.util.Vector;

public final class QuestionStatePacket extends StatePacket
{
  private Vector byteItems;
  private byte mode;
  private Vector extraByteItems;
  private String text;
  private String caption;
  private Hashtable labels;

  public QuestionStatePacket(byte[] data)
    throws TerminalException
  {
    super(data);
  }

  protected final void parseSubPacket(byte[] data)
    throws TerminalException
  {
    switch (BinaryUtils.readUnsignedShort(data, 0))
    {
    default:
      super.parseSubPacket(data);
      return;
    case 6:
      this.caption = PacketCodec.decodeString(data, 2);
      return;
    case 5:
      this.text = PacketCodec.decodeString(data, 2);
      return;
    case 3:
      // Repeated type-3 sub-packets append to the same list, and reading starts at offset 4, past
      // the type and the next two bytes.
      if (this.byteItems == null)
        this.byteItems = new Vector();
      int i = 4;
      while (i < data.length)
      {
        this.byteItems.addElement(new Byte(data[i]));
        i++;
      }
      return;
    case 4:
      if (this.extraByteItems == null)
        this.extraByteItems = new Vector();
      int k = 4;
      while (k < data.length)
      {
        this.extraByteItems.addElement(new Byte(data[k]));
        k++;
      }
      return;
    case 8:
      this.mode = BinaryUtils.readByte(data, 4);
      return;
    case 7:
    }
    // key byte at offset 4, followed by the text of (length - 1) bytes
    if (this.labels == null)
      this.labels = new Hashtable();
    // The length counts the key byte plus the text, so it must be at least 1 and the text must fit
    // after offset 5. Data of 9 bytes allows at most length 5, meaning a key and 4 text bytes.
    int length = BinaryUtils.readUnsignedShort(data, 2);
    if ((length < 1) || (length - 1 > data.length - 5))
      throw new TerminalException("Неверная длина поля");
    byte key = BinaryUtils.readByte(data, 4);
    byte[] labelBytes = new byte[-1 + length];
    System.arraycopy(data, 5, labelBytes, 0, labelBytes.length);
    String label = BinaryUtils.readUtf(labelBytes, true);
    // A repeated key replaces the earlier label.
    this.labels.put(new Byte(key), label);
  }

  public final ScreenState toScreen()
  {
    FenmeTorMidlet midlet = FenmeTorMidlet.getInstance();
    String caption = this.caption == null ? "" : this.caption;
    String text;
    if (this.text == null)
      text = "";
    else
      text = this.text;
    return midlet.createFormState(caption, text, this.byteItems, this.mode, this.extraByteItems, this.labels);
  }
}
