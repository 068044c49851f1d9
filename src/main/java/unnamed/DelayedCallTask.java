package unnamed;

import java.util.TimerTask;

/**
 * Runs the search screen's query when the typing pause has passed.
 */
final class DelayedCallTask extends TimerTask {
    private SearchScreen screen;
    private String query;

    DelayedCallTask(SearchScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public final void run() {
        this.screen.search(this.query);
    }
}
