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
    instance = this;
    this.handlers = new Hashtable();
    this.name = "";
    this.targetId = -1;
  }

  /**
   * The instance is created lazily. The constructor itself stores it in instance.
   */
  public static synchronized EventRouter getInstance()
  {
    if (instance == null)
      new EventRouter();
    return instance;
  }

  public final void setTarget(int paramInt, String paramString)
  {
    this.targetId = paramInt;
    this.name = paramString;
  }

  /**
   * Calls the handler for targetId with onReset, setUrl, then onStart, in that order. An
   * unregistered id throws, with the message ending in ":" and the id, e.g. ":-1" before
   * setTarget.
   */
  public final void dispatch()
    throws Exception
  {
    ConnectionState localConnectionState = (ConnectionState)this.handlers.get(new Integer(this.targetId));
    if (localConnectionState != null)
      try
      {
        localConnectionState.onReset();
        localConnectionState.setUrl(this, this.name);
        localConnectionState.onStart();
        return;
      }
      catch (Exception localException)
      {
        throw localException;
      }
    throw new Exception(ResourceStore.getString((short)270) + ":" + this.targetId);
  }

  /**
   * Calls onReset only, and does nothing if no handler is registered.
   */
  public final void dispatchCurrent()
  {
    ConnectionState localConnectionState = (ConnectionState)this.handlers.get(new Integer(this.targetId));
    if (localConnectionState != null)
      localConnectionState.onReset();
  }

  /**
   * Each id has one handler, and a new registration replaces the old one.
   */
  public final void register(int paramInt, ConnectionState paramConnectionState)
  {
    ConnectionState localConnectionState = (ConnectionState)this.handlers.get(new Integer(paramInt));
    if (localConnectionState != null)
      this.handlers.remove(new Integer(paramInt));
    this.handlers.put(new Integer(paramInt), paramConnectionState);
  }
}
