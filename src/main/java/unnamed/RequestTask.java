package unnamed;

/**
 * Base for tasks that report completion through {@link #isDone()}.
 */
public abstract class RequestTask {
    public FenmeTor.TerminalCanvas owner;
    /**
     * Starts true, and nothing here changes it.
     */
    private boolean active = true;

    /**
     * withSound is accepted but not stored.
     */
    protected RequestTask(boolean withSound, FenmeTor.TerminalCanvas owner) {
        this.owner = owner;
    }

    public void onStart() {
    }

    public abstract void execute() throws FenmeTor.TerminalException;

    public abstract boolean handle(Packet packet) throws FenmeTor.TerminalException;

    public abstract boolean isDone();

    public final boolean getActive() {
        return this.active;
    }

    /** 100 once done, otherwise 0. */
    public int getProgress() {
        // By default there is no intermediate value; it jumps from 0 to 100.
        if (isDone()) {
            return 100;
        }
        return 0;
    }

    public void onProgress(int percent) {
    }

    /**
     * The once-a-second tick queued by ScheduledTask: shows the progress on the owner canvas.
     */
    public void run() {
        if (this.owner != null) {
            this.owner.setProgress(getProgress());
        }
    }
}
