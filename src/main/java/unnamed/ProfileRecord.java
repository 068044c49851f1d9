package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import FenmeTor.TerminalException;

/**
 * Same layout as RecordLoader, except that tag 1 holds the label, tag 2 the item bytes and tag 6
 * the first value.
 */
public final class ProfileRecord
  extends ResponsePacket2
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
  
  public ProfileRecord(byte[] paramArrayOfByte)
    throws TerminalException
  {
    super(paramArrayOfByte);
    // Set only after the superclass constructor returns; code running in it sees the inherited
    // type.
    this.command = 21;
  }
  
  protected final void parseSubPacket(byte[] paramArrayOfByte)
    throws TerminalException
  {
    switch (BinaryUtils.readUnsignedShort(paramArrayOfByte, 0))
    {
    case 1: 
      this.label = PacketCodec.decodeString(paramArrayOfByte, 2);
      break;
    case 8: 
      this.hint = PacketCodec.decodeString(paramArrayOfByte, 2);
      break;
    case 10: 
      this.detail = PacketCodec.decodeString(paramArrayOfByte, 2);
      break;
    case 11: 
      this.caption = PacketCodec.decodeString(paramArrayOfByte, 2);
      break;
    case 14: 
      // Read unsigned but stored as a short, so values above 32767 become negative.
      this.width = ((short)BinaryUtils.readUnsignedShort(paramArrayOfByte, 4));
      break;
    case 15: 
      this.height = BinaryUtils.readInt(paramArrayOfByte, 4);
      break;
    case 9: 
      this.count = BinaryUtils.readInt(paramArrayOfByte, 4);
      break;
    case 12: 
      this.columns = ((short)BinaryUtils.readUnsignedShort(paramArrayOfByte, 4));
      break;
    case 13: 
      this.timeout = BinaryUtils.readInt(paramArrayOfByte, 4);
      break;
    case 2: 
      if (this.itemBytes == null) {
        this.itemBytes = new Vector();
      }
      // Inserted at the front, so bytes end up reversed, with later packets first.
      for (int i = 4; i < paramArrayOfByte.length; i++) {
        this.itemBytes.insertElementAt(new Byte(paramArrayOfByte[i]), 0);
      }
      break;
    case 3: 
      this.kind = BinaryUtils.readByte(paramArrayOfByte, 4);
      break;
    case 5: 
      if (this.nameTable == null) {
        this.nameTable = new Hashtable();
      }
      Object localObject1 = new Byte(BinaryUtils.readByte(paramArrayOfByte, 4));
      // The length includes the key byte and is capped by the packet size. A negative result gives
      // an empty name.
      int k = Math.min(BinaryUtils.readUnsignedShort(paramArrayOfByte, 2) - 1, paramArrayOfByte.length - 5);
      byte[] arrayOfByte = new byte[Math.max(0, k)];
      System.arraycopy(paramArrayOfByte, 5, arrayOfByte, 0, arrayOfByte.length);
      String str = BinaryUtils.readUtf(arrayOfByte, true);
      this.nameTable.put(localObject1, str);
      break;
    case 4: 
      if (this.extraBytes == null) {
        this.extraBytes = new Vector();
      }
      for (int j = 4; j < paramArrayOfByte.length; j++) {
        this.extraBytes.insertElementAt(new Byte(paramArrayOfByte[j]), 0);
      }
      break;
    case 6: 
      this.first = BinaryUtils.readInt(paramArrayOfByte, 4);
      break;
    case 7: 
      this.flags = BinaryUtils.readInt(paramArrayOfByte, 4);
      break;
    default: 
      super.parseSubPacket(paramArrayOfByte);
    }
  }
}
