/*
 * Screen state of type 20 whose root screen is a single FormScreen, built in the constructor from
 * a title, a back flag and field definitions. build does nothing, and getRootScreen caches that
 * form in rootScreen on its first call.
 */
package unnamed;

import java.util.Vector;

public final class FormState extends ScreenState
{
  private FormScreen form;

  public FormState(String title, boolean showBack, Vector defs)
  {
    this.type = 20;
    this.form = new FormScreen(this, title, showBack, defs, true);
  }

  protected final void build()
  {
  }

  public final Screen getRootScreen()
  {
    if (this.rootScreen == null)
      this.rootScreen = this.form;
    return this.rootScreen;
  }

  public final void onEnter(ScreenState previous)
  {
    super.onEnter(previous);
  }
}
