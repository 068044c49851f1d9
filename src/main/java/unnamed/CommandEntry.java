package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A server command code with its label, its rank and the Command built for it.
 */
public final class CommandEntry {
    /**
     * Plain holder; ints start at 0 and references at null.
     */
    public int code;
    public String label;
    public Command command;
    public int rank;
}
