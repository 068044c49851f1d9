package unnamed;

public final class Measurement extends PacketCodec
{
  private double value;

  /**
   * The first double goes to the base class. The second is kept and returned by getValue.
   */
  public Measurement(int paramInt, String paramString, double paramDouble1, double paramDouble2)
  {
    super(paramInt, null, paramDouble1);
    this.value = paramDouble2;
  }

  public final double getValue()
  {
    return this.value;
  }
}
