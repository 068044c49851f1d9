/*
 * MessageScreen with the given title and message, always passing true.
 */
package unnamed;

public final class WaitScreen extends MessageScreen {
   public WaitScreen(ScreenState owner, String title, String message, boolean flag) {
      super(owner, title, message, true);
   }
}
