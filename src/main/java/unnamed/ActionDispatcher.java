/*
 * Collects Task objects from any thread into a shared queue and starts them from the display's
 * serial callback. enqueue appends under the lock and passes the static instance to callSerially,
 * so an ActionDispatcher must be constructed before the first enqueue. run then swaps the queue
 * for an empty one and starts one ActionRunner thread for each task. The helpers wrap packets or
 * alerts in tasks, and two of them show a waiting or progress indicator first and hide it if
 * queuing throws.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

public final class ActionDispatcher
  implements Runnable
{
  private static Object lock = new Object();
  private static Vector queue = new Vector();
  private static ActionDispatcher instance;

  /**
   * Each construction replaces the static instance that enqueue hands to callSerially.
   */
  public ActionDispatcher()
  {
    instance = this;
  }

  public final void run()
  {
    try
    {
      Vector batch;
      synchronized (lock)
      {
        // Swapping the vector under the lock lets enqueue keep adding while this batch is started
        // outside the lock.
        batch = queue;
        queue = new Vector();
      }
      Enumeration tasks = batch.elements();
      while (tasks.hasMoreElements())
      {
        try
        {
          Task task = (Task)tasks.nextElement();
          new ActionRunner(this, task).start();
        }
        catch (Exception e)
        {
          // A task that fails to start is only logged, and the rest of the batch still starts.
          ErrorLog.reportError("Ошибка при отработке action'ов", e);
        }
      }
    }
    catch (Exception e)
    {
      ErrorLog.reportError("Ошибка в потоке MainThread", e);
    }
  }

  public static void enqueue(Task task)
  {
    synchronized (lock)
    {
      queue.addElement(task);
    }
    FenmeTorMidlet.display.callSerially(instance);
  }

  public static void enqueueClockHint()
  {
    enqueue(new HintTask(TextUtil.nowString()));
  }

  public static void enqueueAlert(Alert alert)
  {
    enqueue(new AlertTask(alert));
  }

  public static void enqueueOnConnection(Packet packet)
  {
    SendTask task = new SendTask(packet);
    ServerConnection connection = RequestQueue.getConnection();
    // Only this helper attaches RequestQueue's connection as the task's handler.
    task.handler = connection;
    enqueue(task);
  }

  public static void enqueueSafe(Packet packet)
  {
    try
    {
      CommandManager.showWaiting();
      enqueue(new SendTask(packet));
      return;
    }
    catch (Throwable t)
    {
      CommandManager.hideProgress();
      ErrorLog.reportError(ResourceStore.getString((short)306), t);
    }
  }

  public static void enqueueWithMessage(Packet packet, String message)
  {
    try
    {
      SendTask task = new SendTask(packet);
      CommandManager.showProgress(message, null);
      enqueue(task);
      return;
    }
    catch (Throwable t)
    {
      CommandManager.hideProgress();
      ErrorLog.reportError(ResourceStore.getString((short)306), t);
    }
  }

  public static void enqueueDirect(Packet packet)
  {
    SendTask task = new SendTask(packet);
    enqueue(task);
  }
}
