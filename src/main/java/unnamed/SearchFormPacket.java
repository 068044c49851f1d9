/*
 * Decodes a packet tagged as command 21 into public search-form fields. Every sub-packet passed to
 * parseSubPacket begins with an unsigned short tag. String tags decode from offset 2, and numeric
 * tags read their value from offset 4. Byte-list and name-table tags build up across several
 * sub-packets, and any tag not handled here falls through to IncomingPacket.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import FenmeTor.TerminalException;

/**
 * Same layout as SearchStatePacket, except that tag 1 holds the label, tag 2 the item bytes and tag 6
 * the first value.
 */
public final class SearchFormPacket
  extends IncomingPacket
{
  public String label;
  public Vector itemBytes;
  public Vector extraBytes;
  public Hashtable nameTable;
  public int first;
  public int flags;
  public byte kind;
  public short width;
  public int height;
  public short columns;
  public int timeout;
  public String hint;
  public int count;
  public String detail;
  public String caption;
  
  public SearchFormPacket(byte[] data)
    throws TerminalException
  {
    super(data);
    // Assigned after the superclass constructor returns, so it replaces whatever command that
    // constructor set.
    this.command = 21;
  }
  
  protected final void parseSubPacket(byte[] data)
    throws TerminalException
  {
    switch (BinaryUtils.readUnsignedShort(data, 0))
    {
    case 1: 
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
      // The unsigned value is narrowed to short, so anything above 32767 turns negative; for
      // example, 40000 is stored as -25536.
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
    // Each byte from offset 4 onward is inserted at index 0, so the vector holds them reversed.
    // Bytes A, B, C become [C, B, A], and a later tag-2 sub-packet puts its bytes ahead of the
    // earlier ones.
    case 2: 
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
    // The key byte sits at offset 4 and the name starts at offset 5. The name length is the
    // declared length at offset 2 minus the key byte, capped at the bytes actually present and
    // never below 0. For example, a declared length of 6 in a 9-byte sub-packet gives min(5, 4) =
    // 4 bytes. A repeated key replaces the earlier name.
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
    case 6: 
      this.first = BinaryUtils.readInt(data, 4);
      break;
    case 7: 
      this.flags = BinaryUtils.readInt(data, 4);
      break;
    default: 
      super.parseSubPacket(data);
    }
  }
}
