package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Lets a screen adjust the soft-key menus and commands of its list canvas.
 */
public interface CommandProvider {

    Vector filterCommands(Vector commands);

    Vector addCommands(Vector commands);

    Command mapCommand(Command command);

    Command resolveCommand(Command command);

    Command translateCommand(Command command);

    Command getDefaultCommand();
}
