package unnamed;

import java.util.TimerTask;

/**
 * Runs the search screen's query when the typing pause has passed, once: the screen schedules it
 * with a period, so the first run cancels it.
 */
final class DelayedCallTask extends TimerTask {
    private SearchScreen screen;
    private String query;

    DelayedCallTask(SearchScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public final void run() {
        cancel();
        this.screen.search(this.query);
    }
}
