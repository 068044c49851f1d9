/*
 * Full-screen LCDUI canvas that passes painting, key and pointer events on to the MenuCanvas in
 * menu and makes a held key repeat. keyPressed schedules a press task and a repeat task on one
 * shared Timer. run sends heldKey to the menu's navigation handler only while repeatTask is set,
 * and cancelRepeat clears both. Key release, showNotify and hideNotify all end repeating. menu and
 * display are set from outside; painting and pointer events do nothing while menu is null.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards events to menu. Each handler catches Throwable so no failure
 * reaches the platform's event thread.
 */
final class FullScreenCanvas extends Canvas implements Runnable {
    
    private static final int REPEAT_DELAY = 500;
    private static final int REPEAT_INTERVAL = 50;
    private static final int KEY_DEBOUNCE = 50;

    private Display display;
    MenuCanvas menu;
    /**
     * Key code that run forwards; 0 after cancelRepeat.
     */
    private int heldKey;
    private Timer timer;
    /**
     * Set only between a press and its cancel; run checks it, so a repeat firing after
     * cancelRepeat does nothing.
     */
    private TimerTask repeatTask;
    /**
     * Code of the latest accepted press; cancelRepeat leaves it unchanged, unlike heldKey.
     */
    int lastKey;

    public final void setDisplay(Display display) {
        this.display = display;
    }

    public FullScreenCanvas() {
        // One timer thread runs both the repeat task and the key-press task.
        this.timer = new Timer();
        super.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        try {
            if (this.menu == null) {
                return;
            }
            this.menu.paint(g);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Stops any repeat left from before the canvas was hidden, then restores full-screen mode and
     * resets menu state.
     */
    protected final void showNotify() {
        try {
            this.cancelRepeat();
            super.setFullScreenMode(true);
            if (this.menu == null) {
                return;
            }
            this.menu.resetState();
            return;
        } catch (Throwable e) {
            return;
        }
    }

    protected final void hideNotify() {
        try {
            this.cancelRepeat();
            this.menu.clearActiveMenu();
            return;
        } catch (Throwable e) {
            return;
        }
    }

    public final void run() {
        try {
            if (this.repeatTask == null) {
                return;
            }
            this.menu.handleNavKey(this.heldKey);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Ignored while the busy icons are shown. A held key repeats after 500 ms, then every 50 ms. A
     * key-press task, scheduled every 50 ms, delivers the press on its first run and stops.
     */
    protected final void keyPressed(int keyCode) {
        try {
            if (this.menu.showIcons) {
                return;
            }
            StartupTask.markStarted();
            // Cancelling first keeps at most one repeat task alive, so the previous key stops
            // repeating once a new one is pressed.
            this.cancelRepeat();
            this.lastKey = keyCode;
            KeyPressTask pressTask = new KeyPressTask(this);
            this.timer.schedule(pressTask, KEY_DEBOUNCE, KEY_DEBOUNCE);
            this.heldKey = keyCode;
            this.repeatTask = new KeyRepeatTask(this);
            this.timer.schedule(this.repeatTask, REPEAT_DELAY, REPEAT_INTERVAL);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    protected final void keyReleased(int keyCode) {
        try {
            if (this.menu != null) {
                // The action key is handled on release, and repeating stops only after the menu
                // has handled it.
                this.menu.handleActionKey(keyCode);
            }
            this.cancelRepeat();
            return;
        } catch (Throwable e) {
            return;
        }
    }

    final void cancelRepeat() {
        try {
            if (this.repeatTask != null) {
                this.repeatTask.cancel();
            }
            this.heldKey = 0;
            this.repeatTask = null;
            return;
        } catch (Throwable e) {
            return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        try {
            if (this.menu == null) {
                return;
            }
            this.menu.scrollByDrag(x, y);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        try {
            if (this.menu == null) {
                return;
            }
            this.menu.onPointerPressed(x, y);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        try {
            if (this.menu == null) {
                return;
            }
            this.menu.onPointerDragged(x, y);
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Static accessor for the display given to setDisplay; null until then.
     */
    static Display getDisplay(FullScreenCanvas canvas) {
        return canvas.display;
    }
}
