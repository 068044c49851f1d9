package unnamed;

import java.util.Vector;

public final class RecordView extends ScreenState
{
  private FormScreen form;

  public RecordView(String paramString, boolean paramBoolean, Vector paramVector)
  {
    this.type = 20;
    this.form = new FormScreen(this, paramString, paramBoolean, paramVector, true);
  }

  protected final void build()
  {
  }

  /**
   * The root screen is the form built in the constructor. It is set on first call and reused
   * afterwards, which is why build() is empty.
   */
  public final Screen getRootScreen()
  {
    if (this.rootScreen == null)
      this.rootScreen = this.form;
    return this.rootScreen;
  }

  public final void onEnter(ScreenState paramScreenBase)
  {
    super.onEnter(paramScreenBase);
  }
}
