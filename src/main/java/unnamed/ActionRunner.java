package unnamed;

/**
 * Thread that runs one task taken from ActionDispatcher.
 */
final class ActionRunner extends Thread {
    private ActionDispatcher dispatcher;
    private Task task;

    public ActionRunner(ActionDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    public final void run() {
        try {
            this.task.run();
        } catch (Exception ex) {
            ErrorLog.reportError("Ошибка при отработке action'ов", ex);
        }
    }
}
