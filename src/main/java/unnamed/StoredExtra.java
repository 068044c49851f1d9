package unnamed;

/**
 * An order extra reloaded from the journal: index, label, amount and the state it was applied to.
 */
public final class StoredExtra extends Numeric
{
  private double value;

  /**
   * The first double is the amount. The second is kept and returned by getValue.
   */
  public StoredExtra(int paramInt, String paramString, double paramDouble1, double paramDouble2)
  {
    super(paramInt, (byte) 0, paramString);
    this.amount = paramDouble1;
    this.state = new Double(paramDouble2).intValue();
    this.value = paramDouble2;
  }

  public final double getValue()
  {
    return this.value;
  }
}
