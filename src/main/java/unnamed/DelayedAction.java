/*
 * Shows a popup whose screen holds a single label line. Its title gains the formatted remaining
 * time whenever onPause runs. The public constructor sets remaining to 5000 ms and marks the
 * action repeating, so leaving it removes it from the stack.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

public final class DelayedAction extends TimedPopup {
    private String label;
    private boolean started;
    private boolean repeating;

    private DelayedAction(ScreenStack stack, String label) {
        super(stack);
        this.started = false;
        this.label = label;
    }

    /**
     * remaining is set on the base popup after the label constructor has run.
     */
    private DelayedAction(ScreenStack stack, String label, long remaining) {
        this(stack, label);
        super.remaining = remaining;
    }

    public DelayedAction(ScreenStack stack, String label, long delay, boolean flag) {
        this(stack, label, 5000L);
        this.repeating = true;
    }

    /**
     * Nothing is shown until onEnter has built the screen and set started.
     */
    protected final void showAgain() {
        if (this.started) {
            this.screen.show(FenmeTorMidlet.display);
        }

    }

    /**
     * The base pause runs first. The title then becomes resource string 291, a space and the
     * remaining time as TextUtil.formatTime renders it.
     */
    public final void onPause() {
        super.onPause();
        this.screen.applyTitle((new StringBuffer(String.valueOf(ResourceStore.getString((short) 291)))).append(' ').append(TextUtil.formatTime(this.remaining)).toString());
    }

    /**
     * The screen is set up only once. After that, started makes showAgain show it again.
     */
    protected final void onEnter() {
        if (!this.started) {
            this.screen.applyTitle(ResourceStore.getString((short) 291));
            CommandManager.applyThemeTo(this.screen, false, 0, true);
            this.screen.setCommand(CommandManager.getCommandById((short) 192), (byte) 1);
            this.screen.addTextLine(this.label, -1, 0, -1);
            this.screen.setCommandListener(this);
            this.started = true;
        }

    }

    /**
     * Nothing needs loading, so it reports success every time.
     */
    protected final boolean load() {
        return true;
    }

    /**
     * A repeating action removes itself from the stack before the base leave runs. Any
     * ScreenException is swallowed.
     */
    public final void onLeave(Screen next) {
        try {
            if (this.repeating) {
                this.stack.removeScreen(this);
            }

            super.onLeave(next);
        } catch (ScreenException e) {
        }

    }

}
