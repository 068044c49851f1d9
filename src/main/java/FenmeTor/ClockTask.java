package FenmeTor;

import java.util.TimerTask;

/**
 * Timer task whose every run simply calls CommandManager.restoreDialog().
 */
final class ClockTask
extends TimerTask {

    public final void run() {
        CommandManager.restoreDialog();
    }
}
