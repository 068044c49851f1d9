package unnamed;

public class Numeric
{
  double amount;
  byte type;
  String label;
  int index;
  protected int state = 0;

  protected Numeric(int paramInt, byte paramByte, String paramString)
  {
    this.type = paramByte;
    this.label = paramString;
    this.index = paramInt;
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
   * Both bounds are inclusive, so inRange(5, 5, 5) is true.
   */
  public static boolean inRange(int paramInt1, int paramInt2, int paramInt3)
  {
    if ((paramInt1 >= paramInt2) && (paramInt1 <= paramInt3))
      return true;
    return false;
  }

  /**
   * The tolerance is an absolute 0.00001, so approxEquals(0.000001, 0) is true.
   */
  public static boolean approxEquals(double paramDouble1, double paramDouble2)
  {
    if (Math.abs(paramDouble1 - paramDouble2) < 0.00001D)
      return true;
    return false;
  }

  /**
   * Exact halves go to the even neighbour: 2.5 gives 2, 3.5 gives 4, and 2.6 gives 3.
   */
  public static long roundHalfEven(double paramDouble)
  {
    double d2;
    double d1 = Math.floor(paramDouble);
    if (paramDouble - d1 > 0.5D)
      d2 = 1.0D;
    else if (paramDouble - d1 < 0.5D)
      d2 = 0.0D;
    else if (d1 % 2.0D == 0.0D)
      d2 = 0.0D;
    else
      d2 = 1.0D;
    return new Double(d1 + d2).longValue();
  }

  public static int toInt(double paramDouble)
  {
    return new Double(paramDouble).intValue();
  }

  /**
   * Scales by 10^digits, rounds to whole units, then scales back. For example, 1.25 with 1 digit
   * and mode 0 becomes 12.5, rounds to 12, and returns 1.2. Any exception returns the input
   * unchanged.
   */
  private static double roundToDecimals(double paramDouble, long paramLong, int paramInt)
  {
    long l = 1L;
    for (int i = 0; i < paramLong; i++)
      l *= 10L;
    try
    {
      return roundTo(paramDouble * l, 1.0D, paramInt) / l;
    }
    catch (Exception localException)
    {
      return paramDouble;
    }
  }

  /**
   * Modes are 0 for half-even, 1 for up and 2 for down. Any other mode returns the input
   * unchanged.
   */
  public static double roundTo(double paramDouble1, double paramDouble2, int paramInt)
  {
    Double localDouble1 = new Double(paramDouble1);
    double d1 = paramDouble2;
    if ((paramDouble2 > 0.0D) && (paramDouble2 < 1.0D))
    {
      // a fractional step becomes a negative count of decimal places
      int j = 1;
      // The count comes from the step: it counts powers of ten until the integer part is
      // nonzero. So 0.003 gives 3 and 0.5 gives 1.
      for (int k = 10; (new Double(paramDouble2 * k).intValue() == 0) && (k < Integer.MAX_VALUE); k *= 10)
      {
        j++;
        if (k * 10L > 2147483647L)
        {
          j = 0;
          break;
        }
      }
      d1 = -1 * j;
    }
    Double localDouble2 = new Double(d1);
    if (d1 > 1.0D)
    {
      // l1 is the whole quotient and l2 the remainder. A zero remainder returns the value as is.
      // For example, 17 with step 5 gives 15 in mode 0, 20 in mode 1 and 15 in mode 2.
      long l1 = localDouble1.longValue() / localDouble2.longValue();
      long l2;
      if ((l2 = new Double(paramDouble1 - 1.0D * l1 * localDouble2.longValue()).longValue()) == 0L)
        return paramDouble1;
      switch (paramInt)
      {
      case 0:
        return (l1 + roundHalfEven(new Double(l2).doubleValue() / d1)) * d1;
      case 1:
        return (l1 + 1L) * d1;
      case 2:
        return l1 * d1;
      default:
        break;
      }
    }
    else
    {
      // Here a step of exactly 1 rounds to integers. Negative place counts go to roundToDecimals.
      // Any other step returns the value unchanged.
      if (localDouble2.intValue() != 1)
      {
        if (d1 < 0.0D)
          return roundToDecimals(paramDouble1, new Double(Math.abs(d1)).longValue(), paramInt);
        return paramDouble1;
      }
      switch (paramInt)
      {
      case 0:
        return new Double(roundHalfEven(paramDouble1));
      case 1:
        return Math.ceil(paramDouble1);
      case 2:
        return Math.floor(paramDouble1);
      default:
        break;
      }
    }
    return paramDouble1;
  }
}
