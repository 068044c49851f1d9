/*
 * Parses a state packet's sub-packets into private search fields and turns them into a SearchState
 * screen. Tags come from an unsigned short at offset 0. Strings decode from offset 2 and numbers
 * from offset 4, and any other tag goes to StatePacket. The label uses tag 16 and the item bytes
 * tag 17; the remaining tags match SearchFormPacket's.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import FenmeTor.TerminalException;

public final class SearchStatePacket
  extends StatePacket
{
  private String label;
  private Vector itemBytes;
  private Vector extraBytes;
  private Hashtable nameTable;
  private int flags;
  private byte kind;
  private short width;
  private int height;
  private short columns;
  private int timeout;
  private String hint;
  private int count;
  private String detail;
  private String caption;
  
  public SearchStatePacket(byte[] data)
    throws TerminalException
  {
    super(data);
  }
  
  protected final void parseSubPacket(byte[] data)
    throws TerminalException
  {
    switch (BinaryUtils.readUnsignedShort(data, 0))
    {
    case 16: 
      this.label = PacketCodec.decodeString(data, 2);
      break;
    case 8: 
      this.hint = PacketCodec.decodeString(data, 2);
      break;
    case 10: 
      this.detail = PacketCodec.decodeString(data, 2);
      break;
    case 11: 
      this.caption = PacketCodec.decodeString(data, 2);
      break;
    case 14: 
      // Narrowing to short makes values above 32767 negative.
      this.width = ((short)BinaryUtils.readUnsignedShort(data, 4));
      break;
    case 15: 
      this.height = BinaryUtils.readInt(data, 4);
      break;
    case 9: 
      this.count = BinaryUtils.readInt(data, 4);
      break;
    case 12: 
      this.columns = ((short)BinaryUtils.readUnsignedShort(data, 4));
      break;
    case 13: 
      this.timeout = BinaryUtils.readInt(data, 4);
      break;
    // Bytes are pushed to the front one by one, reversing their order; repeated tag-17 sub-packets
    // keep accumulating into the same vector.
    case 17: 
      if (this.itemBytes == null) {
        this.itemBytes = new Vector();
      }
      for (int i = 4; i < data.length; i++) {
        this.itemBytes.insertElementAt(new Byte(data[i]), 0);
      }
      break;
    case 3: 
      this.kind = BinaryUtils.readByte(data, 4);
      break;
    // The name is copied from offset 5. Its length is the declared length minus one, capped at the
    // remaining bytes and floored at 0, and an existing entry for the same key byte is
    // overwritten.
    case 5: 
      if (this.nameTable == null) {
        this.nameTable = new Hashtable();
      }
      Object key = new Byte(BinaryUtils.readByte(data, 4));
      int length = Math.min(BinaryUtils.readUnsignedShort(data, 2) - 1, data.length - 5);
      byte[] nameBytes = new byte[Math.max(0, length)];
      System.arraycopy(data, 5, nameBytes, 0, nameBytes.length);
      String name = BinaryUtils.readUtf(nameBytes, true);
      this.nameTable.put(key, name);
      break;
    case 4: 
      if (this.extraBytes == null) {
        this.extraBytes = new Vector();
      }
      for (int j = 4; j < data.length; j++) {
        this.extraBytes.insertElementAt(new Byte(data[j]), 0);
      }
      break;
    case 7: 
      this.flags = BinaryUtils.readInt(data, 4);
      break;
    default: 
      super.parseSubPacket(data);
    }
  }
  
  /**
   * Fields never set by a sub-packet reach SearchState as null or 0. ackId comes from StatePacket.
   */
  public final ScreenState toScreen()
  {
    return new SearchState(this.flags, this.ackId, this.label, this.hint, this.count, this.detail, this.caption, this.itemBytes, this.kind, this.extraBytes, this.nameTable, this.columns, this.timeout, this.width, this.height);
  }
}
