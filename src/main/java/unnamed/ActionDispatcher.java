package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

/**
 * Tasks can be queued from any thread. run() is scheduled through callSerially and starts each
 * task on its own ActionRunner thread.
 */
public final class ActionDispatcher
  implements Runnable
{
  private static Object lock = new Object();
  private static Vector queue = new Vector();
  private static ActionDispatcher instance;

  public ActionDispatcher()
  {
    instance = this;
  }

  public final void run()
  {
    try
    {
      Vector localVector;
      // The queue is swapped under the lock, so enqueue is never blocked while a batch starts.
      // Tasks added meanwhile wait for the next run.
      synchronized (lock)
      {
        localVector = queue;
        queue = new Vector();
      }
      Enumeration localEnumeration = localVector.elements();
      while (localEnumeration.hasMoreElements())
      {
        // This inner catch keeps one failing task from stopping the rest of the batch.
        try
        {
          Task localTask = (Task)localEnumeration.nextElement();
          new ActionRunner(this, localTask).start();
        }
        catch (Exception localException2)
        {
          ErrorLog.reportError("Ошибка при отработке action'ов", localException2);
        }
      }
    }
    catch (Exception localException1)
    {
      ErrorLog.reportError("Ошибка в потоке MainThread", localException1);
    }
  }

  public static void enqueue(Task paramTask)
  {
    synchronized (lock)
    {
      queue.addElement(paramTask);
    }
    // instance is set only by the constructor, so an ActionDispatcher must be created before the
    // first enqueue.
    FenmeTorMidlet.display.callSerially(instance);
  }

  public static void enqueueDefault()
  {
    enqueue(new TextCommand(TextUtil.nowString()));
  }

  public static void enqueueAlert(Alert paramAlert)
  {
    enqueue(new AlertTask(paramAlert));
  }

  public static void enqueueScreen(Packet paramPacket)
  {
    ResponseTask localResponseTask = new ResponseTask(paramPacket);
    ServerConnection localAbstractWorker = RequestQueue.getConnection();
    // Only this variant attaches the current connection as the task's handler.
    localResponseTask.handler = localAbstractWorker;
    enqueue(localResponseTask);
  }

  public static void enqueueSafe(Packet paramPacket)
  {
    try
    {
      CommandManager.showMessage();
      enqueue(new ResponseTask(paramPacket));
      return;
    }
    catch (Throwable localThrowable)
    {
      CommandManager.hideProgress();
      ErrorLog.reportError(ResourceStore.getString((short)306), localThrowable);
    }
  }

  public static void enqueueWithMessage(Packet paramPacket, String paramString)
  {
    try
    {
      ResponseTask localResponseTask = new ResponseTask(paramPacket);
      CommandManager.showProgress(paramString, null);
      enqueue(localResponseTask);
      return;
    }
    catch (Throwable localThrowable)
    {
      CommandManager.hideProgress();
      ErrorLog.reportError(ResourceStore.getString((short)306), localThrowable);
    }
  }

  public static void enqueueDirect(Packet paramPacket)
  {
    ResponseTask localResponseTask = new ResponseTask(paramPacket);
    enqueue(localResponseTask);
  }
}
