package unnamed;

public final class ActionTask extends Task {
    private RequestTask action;

    public ActionTask(RequestTask commandHandler) {
        this.action = commandHandler;
    }

    /**
     * Runs the handler on the calling thread, unlike DialTask.
     */
    public final void run() {
        this.action.run();
    }
}
