package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Local settings editor opened from the settings menu. Section 0 edits the connection: login
 * (setting 1), password (2) and the comma-separated server list (3). OK saves and closes, Back
 * closes, Connect saves and logs on when the host is the start state. The other sections' keys
 * are not known, so they cannot be opened.
 */
public final class SettingsScreen extends BaseScreen2 {
	private Form form;
	private TextField login;
	private TextField password;
	private TextField servers;
	private Command connectCommand;

	public SettingsScreen(ScreenBase host, byte section) {
		super(host);
		if (section != 0) {
			throw new ScreenException("settings section " + section);
		}
	}

	protected final boolean load() {
		if (isActive()) {
			return true;
		}
		Settings settings = Settings.getInstance();
		this.form = new Form(ResourceStore.getString((short) 30007));
		this.login = new TextField(ResourceStore.getString((short) 30004), settings.getString(1), 64, TextField.ANY);
		this.password = new TextField(ResourceStore.getString((short) 30005), settings.getString(2), 64, TextField.PASSWORD);
		this.servers = new TextField(ResourceStore.getString((short) 30006), settings.getString(3), 256, TextField.ANY);
		this.form.append(this.login);
		this.form.append(this.password);
		this.form.append(this.servers);
		this.connectCommand = new Command(ResourceStore.getString((short) 205), Command.SCREEN, 2);
		this.form.addCommand(CommandManager.getCommandById((short) 193));
		this.form.addCommand(CommandManager.getCommandById((short) 192));
		if (this.host instanceof MainScreen2) {
			this.form.addCommand(this.connectCommand);
		}
		this.form.setCommandListener(this);
		this.active = true;
		return true;
	}

	public final void onEnter(Screen from) {
		FenmeTorMidlet.display.setCurrent(this.form);
	}

	private void save() {
		Settings settings = Settings.getInstance();
		settings.putString(1, this.login.getString());
		settings.putString(2, this.password.getString());
		settings.putString(3, this.servers.getString());
		settings.save();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (isDebug()) {
			return;
		}
		if (command == CommandManager.cmdSelect) {
			save();
			close();
			return;
		}
		if (command == this.connectCommand) {
			save();
			close();
			((MainScreen2) this.host).pushInitialScreen();
			return;
		}
		super.commandAction(command, displayable);
	}
}
