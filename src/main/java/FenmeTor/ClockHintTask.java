package FenmeTor;

import java.util.TimerTask;

import unnamed.ActionDispatcher;

/**
 * Enqueues the clock hint on each run, but only once CommandManager knows the server time.
 */
final class ClockHintTask
extends TimerTask {

    public final void run() {
        if (CommandManager.isClockKnown()) {
            ActionDispatcher.enqueueClockHint();
        }
    }
}
