package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

public final class FormAction extends Task
  implements Executable
{
  private ResultListener2 listener;
  private Packet form;

  public FormAction(Packet packet, ResultListener2 listener)
  {
    this.form = packet;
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
      boolean result = RequestQueue.dispatch(this.form);
      if (this.listener != null)
        this.listener.onResult(this.form, result);
      return;
    }
    catch (Exception e)
    {
      CommandManager.hideProgress();
      // Progress is hidden first. On MainScreen2 with nothing pending, the failure stays silent.
      // FormPacket failures go to ErrorLog, and all others show notice 296.
      if (((FenmeTorMidlet.getInstance().getStateManager().getTrack() instanceof MainScreen2)) && (!RequestQueue.hasPending()))
        return;
      if ((this.form instanceof FormPacket))
      {
        String str = ResourceStore.getString((short)306) + '\n' + this.form.getClass().toString();
        ErrorLog.handleException(e);
        return;
      }
      FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)296));
    }
  }
}
