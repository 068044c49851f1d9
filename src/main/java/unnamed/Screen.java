/*
 * Base for screens that also handle LCDUI commands. enter loads content while inactive and waits
 * out any Alert. It then calls onEnter and marks the screen active. Subclasses supply load,
 * onEnter and onLeave, and may override the empty hooks.
 */
package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class Screen implements CommandListener {
  protected byte state = -1;
  protected boolean active = false;
  protected boolean closed;
  private static boolean DEBUG = false;

  public int getState() {
    return this.state;
  }

  public final boolean isActive() {
    return this.active;
  }

  public final int getLevel() {
    return 0;
  }

  public abstract void onEnter(Screen screen);

  public final void enter(Screen from) {
    // load's result is ignored.
    if (!this.active) {
      load();
    }
    this.closed = false;
    // Polls once a second and blocks the calling thread for as long as an Alert stays current.
    while (FenmeTorMidlet.display.getCurrent() instanceof Alert) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException interruptedException) {
      }
    }
    if (!(FenmeTorMidlet.display.getCurrent() instanceof Alert)) {
      onEnter(from);
    }
    // Set even if onEnter was skipped or load returned false.
    this.active = true;
  }

  public abstract void onLeave(Screen screen);

  public void onPause() {
  }

  public void onResume() {
  }

  public void commandAction(Command c, Displayable d) {
  }

  protected abstract boolean load();

  public static void showAlert(Alert a) {
    if (!(FenmeTorMidlet.display.getCurrent() instanceof Alert))
      FenmeTorMidlet.display.setCurrent(a);
  }

  public static final boolean isDebug() {
    return DEBUG;
  }

  /**
   * Shows a message pop-up titled with string 165, with string 166 followed by ": " and the
   * message.
   */
  public void showError(String message) {
    String title = ResourceStore.getString((short) 165);
    String content = ResourceStore.getString((short) 166) + ": " + message;
    MessagePopup.showMessage(title, content, false);
  }

  public void showErrorMessage(String message) { showError(message); }

  public void onUpdate() {
  }
}
