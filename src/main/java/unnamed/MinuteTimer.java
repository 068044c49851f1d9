/*
 * MeterSegment of kind 5 for an order that holds a fixed number of minutes. describe renders
 * string 61, a colon and the minutes.
 */
package unnamed;

import FenmeTor.MeterSegment;

public final class MinuteTimer extends MeterSegment
{
  private int minutes;

  public MinuteTimer(int orderId, int minutes)
  {
    super((byte)5, orderId, 0, 0);
    this.minutes = minutes;
  }

  public final String describe()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(ResourceStore.getString((short)61)).append(":").append(" ").append(this.minutes);
    return localStringBuffer.toString();
  }

  public final long getElapsed()
  {
    // The product is computed in int before widening, e.g. 3 gives 180000; above 35791 minutes it
    // wraps.
    return this.minutes * 60 * 1000;
  }
}
