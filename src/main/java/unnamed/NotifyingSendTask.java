package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

public final class NotifyingSendTask extends Task
  implements Executable
{
  private SendResultListener listener;
  private Packet packet;

  public NotifyingSendTask(Packet packet, SendResultListener listener)
  {
    this.packet = packet;
    this.listener = listener;
  }

  /**
   * The listener gets the packet and the boolean from dispatch. Exceptions never reach the
   * listener.
   */
  public final void run()
  {
    try
    {
      boolean result = RequestQueue.dispatch(this.packet);
      if (this.listener != null)
        this.listener.onResult(this.packet, result);
      return;
    }
    catch (Exception e)
    {
      CommandManager.hideProgress();
      // Progress is hidden first. On StartState with nothing pending, the failure stays silent.
      // FormPacket failures go to ErrorLog, and all others show notice 296.
      if (((FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof StartState)) && (!RequestQueue.hasPending()))
        return;
      if ((this.packet instanceof FormPacket))
      {
        String str = ResourceStore.getString((short)306) + '\n' + this.packet.getClass().toString();
        ErrorLog.handleException(e);
        return;
      }
      FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)296));
    }
  }
}
