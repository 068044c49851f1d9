package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

public final class FormAction extends Task
  implements Executable
{
  private ResultListener2 listener;
  private Packet form;

  public FormAction(Packet paramPacket, ResultListener2 paramResultListener)
  {
    this.form = paramPacket;
    this.listener = paramResultListener;
  }

  /**
   * The listener gets the packet and the boolean from dispatch. Exceptions never reach the
   * listener.
   */
  public final void run()
  {
    try
    {
      boolean bool = RequestQueue.dispatch(this.form);
      if (this.listener != null)
        this.listener.onResult(this.form, bool);
      return;
    }
    catch (Exception localException)
    {
      CommandManager.hideProgress();
      // Progress is hidden first. On StartState with nothing pending, the failure stays silent.
      // FormPacket failures go to ErrorLog, and all others show notice 296.
      if (((FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof StartState)) && (!RequestQueue.hasPending()))
        return;
      if ((this.form instanceof FormPacket))
      {
        String str = ResourceStore.getString((short)306) + '\n' + this.form.getClass().toString();
        ErrorLog.handleException(localException);
        return;
      }
      FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short)296));
    }
  }
}
