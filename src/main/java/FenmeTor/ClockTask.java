package FenmeTor;

import java.util.TimerTask;

/**
 * Timer task whose every run simply calls CommandManager.tick().
 */
final class ClockTask
extends TimerTask {

    public final void run() {
        CommandManager.tick();
    }
}
