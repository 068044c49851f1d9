package unnamed;

/**
 * Marks the tasks that send a packet (ResponseTask, FormAction).
 */
public interface Executable {
}
