package unnamed;

public final class ActionTask extends Task {
    private Task2 action;

    public ActionTask(Task2 commandHandler) {
        this.action = commandHandler;
    }

    /**
     * Runs the handler on the calling thread, unlike DialTask.
     */
    public final void run() {
        this.action.run();
    }
}
