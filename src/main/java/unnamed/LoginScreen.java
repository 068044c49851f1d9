package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Singleton panel (command 36) to change the login, password and server list (settings 1, 2 and
 * 3) and log on again with them. Like the chat panel it is shown outside the screen sets, and
 * leaving it gives the display back to the current set.
 */
public final class LoginScreen extends HostedScreen {
	private static LoginScreen instance;
	private Form form = new Form(ResourceStore.getString((short) 30007));
	private TextField login = new TextField(ResourceStore.getString((short) 30004), null, 64, TextField.ANY);
	private TextField password = new TextField(ResourceStore.getString((short) 30005), null, 64, TextField.PASSWORD);
	private TextField servers = new TextField(ResourceStore.getString((short) 30006), null, 256, TextField.ANY);
	private Command connectCommand = new Command(ResourceStore.getString((short) 205), Command.SCREEN, 1);

	private LoginScreen() {
		super(null);
		this.form.append(this.login);
		this.form.append(this.password);
		this.form.append(this.servers);
		this.form.addCommand(this.connectCommand);
		this.form.addCommand(CommandManager.getCommandById((short) 139));
		this.form.setCommandListener(this);
	}

	public static synchronized LoginScreen getInstance() {
		if (instance == null) {
			instance = new LoginScreen();
		}
		return instance;
	}

	protected final boolean load() {
		return true;
	}

	/** Shows the stored values. */
	public final void onEnter(Screen screen) {
		Settings settings = Settings.getInstance();
		this.login.setString(settings.getString(1));
		this.password.setString(settings.getString(2));
		this.servers.setString(settings.getString(3));
		FenmeTorMidlet.display.setCurrent(this.form);
	}

	public final void commandAction(Command command, Displayable item) {
		if (Screen.isDebug()) {
			return;
		}
		if (command == this.connectCommand) {
			Settings settings = Settings.getInstance();
			settings.putString(1, this.login.getString());
			settings.putString(2, this.password.getString());
			settings.putString(3, this.servers.getString());
			settings.save();
			FenmeTorMidlet.clearPanel();
			RequestQueue.reset();
			return;
		}
		if (command == CommandManager.cmdRetry) {
			FenmeTorMidlet.clearPanel();
			return;
		}
		super.commandAction(command, item);
	}
}
