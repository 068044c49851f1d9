package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * Keeps screens ordered by getLevel() from low to high, with the last element as the top.
 * currentScreen is the screen last entered, or null after an update finds nothing to show.
 */
public class ScreenStack
{
   private Screen currentScreen;
   private Vector  screens;
   private StateManager host;
   private long lastChangeTime;

   /**
    * Registers itself with the host before keeping a reference to it.
    */
   public ScreenStack(StateManager h)
   {
      this.screens = new Vector();
      h.setScreenStack(this);
      this.host = h;
      this.lastChangeTime = System.currentTimeMillis();
   }

   public final void pushScreen(Screen s)
   {
      this.pushScreen(s, false);
   }

   /**
    * Passing true sets lastChangeTime to 0, so the 5000 ms gap checked in updateDisplay is already
    * exceeded and the top screen is entered at once. A screen already on the stack throws
    * ScreenException, and any throwable is rethrown unchanged.
    */
   public final void pushScreen(Screen s, boolean resetLastChangeTime)
   {
      try {
      synchronized(this.screens) {
         if (this.screens.contains(s)) {
            throw new ScreenException(ResourceStore.getString((short) 184));
         }
         // The current screen is left only when the new one sits at the same or a higher level. A
         // lower screen, or any screen while other screens wait with none current, is slotted in
         // by level and the current screen stays.
         int level = s.getLevel();
         if (this.currentScreen != null && this.currentScreen.getLevel() <= level)
            this.currentScreen.onLeave(null);
         if (this.currentScreen != null || this.screens.size() > 0) {
            if (this.currentScreen != null && level >= this.currentScreen.getLevel()) {
               this.screens.addElement(s);
               this.currentScreen = s;
            } else {
               int i;
               // Scans down past every screen with a greater level, so the new screen lands above
               // all screens of equal level. Example: levels [0, 2, 5] and level 2 give index 2,
               // placing it between 2 and 5.
               for (i = this.screens.size() - 1; i >= 0 && ((Screen)this.screens.elementAt(i)).getLevel() > level; i--);
               this.screens.insertElementAt(s, i + 1);
            }
         } else {
            this.currentScreen = s;
            this.screens.addElement(s);
         }

         if (resetLastChangeTime) this.lastChangeTime = 0L;
         this.updateDisplay();
         return;
      }
      } catch (Throwable x) {
         throw sneakyThrow(x);
      }
   }

   public final void removeScreen(Screen s)
   {
      try {
      synchronized(this.screens) {
         if (!this.screens.contains(s)) {
            throw new ScreenException(ResourceStore.getString((short) 185));
         }
         int index = this.screens.indexOf(s);
         this.screens.removeElementAt(index);
         this.updateDisplay();
         return;
      }
      } catch (Throwable x) {
         throw sneakyThrow(x);
      }
   }

   /**
    * Pauses every screen, then re-enters the top one if it is a finished MessagePopup or more
    * than 5000 ms have passed since lastChangeTime.
    */
   public final void processScreens()
   {
      synchronized(this.screens) {
         if (this.screens.size() > 0) {
            for (int i = 0; i < this.screens.size(); i++) {
               Screen s = (Screen)this.screens.elementAt(i);
               s.onPause();
            }
            //  case 1: 顶层界面是MessagePopup 并且已经做完时   显示
            //  case 2: 距上次切换的时间超过5秒 并且有界面时           显示
            Screen topScreen = this.screens.size() > 0 ? (Screen)this.screens.lastElement() : null;
            boolean messageDone = topScreen != null && topScreen instanceof MessagePopup && ((MessagePopup)topScreen).isFinished();
            // With Math.abs, a clock moved backwards still counts as elapsed time.
            long tmpTime = Math.abs(System.currentTimeMillis() - this.lastChangeTime);
            boolean _case1 = messageDone;
            boolean _case2 = tmpTime > 5000L;
            if (_case1 || (_case2 && this.screens.size() > 0)) {
               this.currentScreen = (Screen)this.screens.lastElement();
               this.currentScreen.enter(null);
            }
         }
         return;
      }
   }

   public final void clearScreens()
   {
      // Restarting the timer here delays the 5000 ms checks in updateDisplay and processScreens.
      this.lastChangeTime = System.currentTimeMillis();
      synchronized(this.screens) {
         if (this.currentScreen != null) {
            this.currentScreen.onLeave(null);
         }
         this.screens.removeAllElements();
      }
      this.updateDisplay();
   }

   /**
    * Does nothing while the host has no current state. The top screen is entered only when more than 5000
    * ms have passed since the last change and its level is at least 0. Otherwise currentScreen is
    * cleared and the host reloads, with StateException ignored.
    */
   public final void updateDisplay()
   {
      if (this.host.getCurrentState() == null) return;
      synchronized(this.screens) {
         if (this.screens.size() > 0) {
            if (Math.abs(System.currentTimeMillis() - this.lastChangeTime) > 5000L) {
               this.currentScreen = (Screen)this.screens.lastElement();
               if (this.currentScreen.getLevel() >= 0) {
                  this.currentScreen.enter(null);
                  return;
               }
            }
         }
         this.currentScreen = null;

         try {
            this.host.reload();
         } catch (StateException gx) {
         }
      }
   }

   public final void notifyScreens() {
      synchronized(this.screens) {
         for (int i = 0; i < this.screens.size(); i++) {
            Screen s = (Screen)this.screens.elementAt(i);
            s.onResume();
         }

      }
   }

   /**
    * Lets the current screen leave without removing it from the stack, and anything it throws is
    * swallowed.
    */
   public final void closeTopScreen() {
      try {
         synchronized(this.screens) {
            if (this.currentScreen != null)
               this.currentScreen.onLeave(null);
         }
      } catch (Throwable t) {
      }
   }

   public ScreenStack() {}

   public static void appendChoice(ChoiceGroup group, short choiceItemId) { group.append(ResourceStore.getString(choiceItemId), null); }

   public static void appendChoices(ChoiceGroup group, short[] choiceIds) {
      for (int i = 0; i < choiceIds.length; i++)
         group.append(ResourceStore.getString(choiceIds[i]), null);
   }

   /**
    * Type 1 is Choice.EXCLUSIVE, a single-selection group. An out-of-range index leaves the
    * default selection.
    */
   public static ChoiceGroup createChoiceGroup(String title, short[] choiceIds, int selectedIndex) {
      ChoiceGroup group = new ChoiceGroup(title, ChoiceGroup.EXCLUSIVE);
      appendChoices(group, choiceIds);
      if (selectedIndex >= 0 && selectedIndex < group.size())
         group.setSelectedIndex(selectedIndex, true);
      return group;
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
