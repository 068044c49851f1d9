package unnamed;

/**
 * A unit of work that ActionDispatcher runs.
 */
public abstract class Task {

    public abstract void run();
}
