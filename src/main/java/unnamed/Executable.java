package unnamed;

/**
 * Marks the tasks that send a packet (SendTask, FormAction).
 */
public interface Executable {
}
