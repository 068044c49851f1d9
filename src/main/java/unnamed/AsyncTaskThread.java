/*
 * Background thread that calls sendPending once on the given OrderStore and logs any Throwable
 * under the label CheckAndSendAsync.
 */
package unnamed;

final class AsyncTaskThread extends Thread
{
  private OrderStore store;

  AsyncTaskThread(OrderStore store)
  {
    this.store = store;
  }

  public final void run()
  {
    try
    {
      this.store.sendPending();
      return;
    }
    catch (Throwable localThrowable)
    {
      ErrorLog.reportError("CheckAndSendAsync", localThrowable);
    }
  }
}
