/*
 * Base for indexed, labelled amounts with a type byte and an integer state, plus static rounding
 * helpers. roundTo rounds a value to a step in one of three modes: 0 is half to even, and for
 * positive values 1 rounds up and 2 rounds down. A step above 1 rounds to its multiples, and a
 * step of 1 rounds to whole numbers. A fractional step becomes a count of decimal places, which
 * roundToDecimals handles by scaling with a power of ten and calling roundTo again with step 1.
 */
package unnamed;

public class Numeric
{
  double amount;
  byte type;
  String label;
  int index;
  protected int state = 0;

  protected Numeric(int index, byte type, String label)
  {
    this.type = type;
    this.label = label;
    this.index = index;
  }

  public final int getIndex()
  {
    return this.index;
  }

  public final double getAmount()
  {
    return this.amount;
  }

  public final int getState()
  {
    return this.state;
  }

  public Numeric self()
  {
    return this;
  }

  public Numeric()
  {
  }

  /**
   * Both bounds are inclusive.
   */
  public static boolean inRange(int value, int min, int max)
  {
    if ((value >= min) && (value <= max))
      return true;
    return false;
  }

  /**
   * Tolerance is 0.00001, absolute rather than relative.
   */
  public static boolean approxEquals(double a, double b)
  {
    if (Math.abs(a - b) < 0.00001D)
      return true;
    return false;
  }

  /**
   * Ties go to the even neighbour: 2.5 gives 2, 3.5 gives 4 and -2.5 gives -2, while 2.6 gives 3.
   */
  public static long roundHalfEven(double value)
  {
    double carry;
    double floor = Math.floor(value);
    if (value - floor > 0.5D)
      carry = 1.0D;
    else if (value - floor < 0.5D)
      carry = 0.0D;
    else if (floor % 2.0D == 0.0D)
      carry = 0.0D;
    else
      carry = 1.0D;
    return new Double(floor + carry).longValue();
  }

  public static int toInt(double value)
  {
    return new Double(value).intValue();
  }

  private static double roundToDecimals(double value, long places, int mode)
  {
    long factor = 1L;
    // Places 2 gives factor 100, e.g. 2.346 in mode 2 scales to 234.6, floors to 234 and returns
    // 2.34.
    for (int i = 0; i < places; i++)
      factor *= 10L;
    try
    {
      return roundTo(value * factor, 1.0D, mode) / factor;
    }
    catch (Exception localException)
    {
      // Any failure while rounding the scaled value returns the input unrounded.
      return value;
    }
  }

  public static double roundTo(double value, double step, int mode)
  {
    Double boxedValue = new Double(value);
    double stepOrPlaces = step;
    if ((step > 0.0D) && (step < 1.0D))
    {
      // a fractional step becomes a negative count of decimal places
      int places = 1;
      // The count comes from the step: it counts powers of ten until the integer part is
      // nonzero. So 0.003 gives 3 and 0.5 gives 1.
      for (int scale = 10; (new Double(step * scale).intValue() == 0) && (scale < Integer.MAX_VALUE); scale *= 10)
      {
        places++;
        // This stops before the scale would pass the int range, at steps below 1e-9. places is
        // then reset to 0, and roundTo returns the value unchanged.
        if (scale * 10L > 2147483647L)
        {
          places = 0;
          break;
        }
      }
      stepOrPlaces = -1 * places;
    }
    Double boxedStep = new Double(stepOrPlaces);
    if (stepOrPlaces > 1.0D)
    {
      // Whole quotient and remainder of value by the step. A zero remainder returns the value as is.
      // For example, 17 with step 5 gives 15 in mode 0, 20 in mode 1 and 15 in mode 2.
      long quotient = boxedValue.longValue() / boxedStep.longValue();
      long remainder;
      if ((remainder = new Double(value - 1.0D * quotient * boxedStep.longValue()).longValue()) == 0L)
        return value;
      switch (mode)
      {
      case 0:
        return (quotient + roundHalfEven(new Double(remainder).doubleValue() / stepOrPlaces)) * stepOrPlaces;
      case 1:
        return (quotient + 1L) * stepOrPlaces;
      case 2:
        return quotient * stepOrPlaces;
      default:
        break;
      }
    }
    else
    {
      // A negative count of places goes to roundToDecimals, and any other step such as 0 leaves
      // the value unchanged.
      if (boxedStep.intValue() != 1)
      {
        if (stepOrPlaces < 0.0D)
          return roundToDecimals(value, new Double(Math.abs(stepOrPlaces)).longValue(), mode);
        return value;
      }
      switch (mode)
      {
      case 0:
        return new Double(roundHalfEven(value));
      case 1:
        return Math.ceil(value);
      case 2:
        return Math.floor(value);
      default:
        break;
      }
    }
    return value;
  }
}
