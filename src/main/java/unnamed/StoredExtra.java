package unnamed;

/**
 * An order extra reloaded from the journal: index, label, amount and the state it was applied to.
 */
public final class StoredExtra extends Numeric
{
  private double value;

  /**
   * The state is also kept untruncated and returned by getValue.
   */
  public StoredExtra(int index, String label, double amount, double state)
  {
    super(index, (byte) 0, label);
    this.amount = amount;
    this.state = new Double(state).intValue();
    this.value = state;
  }

  public final double getValue()
  {
    return this.value;
  }
}
