/*
 * Lazily created singleton that maps integer ids to ConnectionState handlers and drives the
 * handler picked by setTarget. register replaces any handler stored under the same id. dispatch
 * runs the full start sequence on the target, while dispatchCurrent only resets it. The target
 * starts as -1 with an empty name, so setTarget must come before dispatch for a registered handler
 * to be found.
 */
package unnamed;

import java.util.Hashtable;

public final class EventRouter
  implements Listener
{
  private static EventRouter instance = null;
  private Hashtable handlers;
  private String name;
  private int targetId;

  private EventRouter()
  {
    // The constructor stores itself in instance, so getInstance only has to call it and return the
    // field.
    instance = this;
    this.handlers = new Hashtable();
    this.name = "";
    this.targetId = -1;
  }

  public static synchronized EventRouter getInstance()
  {
    if (instance == null)
      new EventRouter();
    return instance;
  }

  public final void setTarget(int id, String name)
  {
    this.targetId = id;
    this.name = name;
  }

  /**
   * Calls the handler for targetId with onReset, setUrl, then onStart, in that order. An
   * unregistered id throws, with the message ending in ":" and the id, e.g. ":-1" before
   * setTarget.
   */
  public final void dispatch()
    throws Exception
  {
    ConnectionState handler = (ConnectionState)this.handlers.get(new Integer(this.targetId));
    if (handler != null)
      try
      {
        handler.onReset();
        handler.setUrl(this, this.name);
        handler.onStart();
        return;
      }
      catch (Exception e)
      {
        throw e;
      }
    throw new Exception(ResourceStore.getString((short)270) + ":" + this.targetId);
  }

  public final void dispatchCurrent()
  {
    // An unregistered target is ignored here, whereas dispatch throws.
    ConnectionState handler = (ConnectionState)this.handlers.get(new Integer(this.targetId));
    if (handler != null)
      handler.onReset();
  }

  public final void register(int id, ConnectionState handler)
  {
    ConnectionState old = (ConnectionState)this.handlers.get(new Integer(id));
    if (old != null)
      this.handlers.remove(new Integer(id));
    this.handlers.put(new Integer(id), handler);
  }
}
