package unnamed;

/**
 * Marks the tasks that send a packet (SendTask, NotifyingSendTask).
 */
public interface Executable {
}
