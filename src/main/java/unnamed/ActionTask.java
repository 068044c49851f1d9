package unnamed;

public final class ActionTask extends Task {
    private CommandHandler action;

    public ActionTask(CommandHandler commandHandler) {
        this.action = commandHandler;
    }

    /**
     * Runs the handler on the calling thread, unlike StringTask.
     */
    public final void run() {
        this.action.run();
    }
}
