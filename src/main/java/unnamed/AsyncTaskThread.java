package unnamed;

final class AsyncTaskThread extends Thread
{
  private OrderStore task;

  AsyncTaskThread(OrderStore paramOrderStore)
  {
    this.task = paramOrderStore;
  }

  /**
   * Sends the store's pending items on this thread. Any Throwable is logged, not rethrown.
   */
  public final void run()
  {
    try
    {
      this.task.sendPending();
      return;
    }
    catch (Throwable localThrowable)
    {
      ErrorLog.reportError("CheckAndSendAsync", localThrowable);
    }
  }
}
