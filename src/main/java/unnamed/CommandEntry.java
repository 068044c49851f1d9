package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command together with its label and two integer values.
 */
public final class CommandEntry {
    /**
     * Plain holder; ints start at 0 and references at null.
     */
    public int priority;
    public String label;
    public Command command;
    public int order;
}
