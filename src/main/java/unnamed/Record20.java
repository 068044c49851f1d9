package unnamed;

import FenmeTor.TerminalException;

public final class Record20
  extends ItemData
{
  public Record20(byte[] paramArrayOfByte)
    throws TerminalException
  {
    super(paramArrayOfByte);
    // Set only after the superclass constructor returns; code running in it sees the inherited
    // type.
    this.command = 20;
  }
}
