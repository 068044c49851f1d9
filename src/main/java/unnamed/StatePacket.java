package unnamed;

import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;

public class StatePacket extends IncomingPacket {
  private int state;
  private String message;
  int ackId;

  /**
   * Type 0 is the state that toScreen maps to a screen. Type 2 is a message decoded from
   * offset 2. Type 1 is the id to acknowledge.
   */
  protected void parseSubPacket(byte[] data) throws TerminalException {
    switch (BinaryUtils.readUnsignedShort(data, 0)) {
      case 0: {
        this.state = BinaryUtils.readInt(data, 4);
        return;
      }
      case 2: {
        this.message = PacketCodec.decodeString(data, 2);
        return;
      }
      case 1: {
        this.ackId = BinaryUtils.readInt(data, 4);
        return;
      }
    }
    super.parseSubPacket(data);
  }

  public final String getMessage() {
    return this.message;
  }

  public final boolean hasMessage() {
    return !TextUtil.isBlank(this.message);
  }

  public final int getAckId() {
    return this.ackId;
  }

  public StatePacket(byte[] data) throws TerminalException {
    super(data);
    this.command = 32;
  }

  /**
   * States 1 and 2 map to the main and start states. Any other state throws TerminalException.
   */
  public ScreenState toScreen() {
    try {
      switch (this.state) {
        case 1: {
          return FenmeTorMidlet.getInstance().getMainState();
        }
        case 2: {
          return FenmeTorMidlet.getInstance().getStartState();
        }
      }
      throw new TerminalException(
          "Невозможно установить соответствие между состоянием пришедшем с сервера (код - " +
          this.state + ") и каким-либо из доступных для терминала");
    } catch (Throwable thrown) {
      // Checked exceptions, including TerminalException, are rethrown unchanged without a throws
      // clause.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
