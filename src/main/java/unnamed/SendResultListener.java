package unnamed;

public abstract interface SendResultListener
{
  /**
   * NotifyingSendTask passes the packet it sent and the boolean returned by RequestQueue.dispatch.
   */
  public abstract void onResult(Packet paramPacket, boolean paramBoolean);
}
