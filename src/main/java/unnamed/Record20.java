package unnamed;

import FenmeTor.GameException;

public final class Record20
  extends ItemData
{
  public Record20(byte[] paramArrayOfByte)
    throws GameException
  {
    super(paramArrayOfByte);
    // Set only after the superclass constructor returns; code running in it sees the inherited
    // type.
    this.command = 20;
  }
}
