package unnamed;

import FenmeTor.GameException;

public final class TablePacket
  extends ListPacket
{
  public TablePacket(byte[] data)
    throws GameException
  {
    super(data);
    // Set only after the superclass constructor returns; code running in it sees the inherited
    // type.
    this.command = 20;
  }
}
