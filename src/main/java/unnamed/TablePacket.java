package unnamed;

import FenmeTor.GameException;

public final class TablePacket
  extends ItemData
{
  public TablePacket(byte[] paramArrayOfByte)
    throws GameException
  {
    super(paramArrayOfByte);
    // Set only after the superclass constructor returns; code running in it sees the inherited
    // type.
    this.command = 20;
  }
}
