package FenmeTor;

import java.util.TimerTask;

import unnamed.ActionDispatcher;

/**
 * Enqueues the clock hint on each run, but only while CommandManager reports paused.
 */
final class ClockHintTask
extends TimerTask {

    public final void run() {
        if (CommandManager.isPaused()) {
            ActionDispatcher.enqueueClockHint();
        }
    }
}
