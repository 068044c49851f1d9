/*
 * A ListPacket whose command field is set to 20 once the superclass constructor has run.
 */
package unnamed;

import FenmeTor.TerminalException;

public final class TablePacket
  extends ListPacket
{
  public TablePacket(byte[] data)
    throws TerminalException
  {
    super(data);
    this.command = 20;
  }
}
