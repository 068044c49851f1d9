/*
 * Base for screens held on a ScreenStack: the retry, help and select commands remove the screen
 * from that stack, and any other command goes to Screen's handler.
 */
package unnamed;

import FenmeTor.CommandManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class NavigableScreen extends Screen
{

	protected boolean finished;
	protected ScreenStack stack;

	public final synchronized boolean isFinished()
	{
		return finished;
	}

	public NavigableScreen(ScreenStack screenStack)
	{
        finished = false;
		stack = screenStack;
	}

	public void commandAction(Command command, Displayable displayable)
	{		
		if(command == CommandManager.cmdRetry || command == CommandManager.cmdHelp || command == CommandManager.cmdSelect)
		{
			try
			{
				// Any failure to remove the screen is ignored.
				stack.removeScreen(this);
			}
			catch(Exception exception) { }
		} else
		{
			super.commandAction(command, displayable);
		}
	}
}
