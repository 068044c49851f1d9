/*
 * Builds an about screen showing version, device capabilities, platform properties, sound formats
 * and memory use. load creates the TextList once. onEnter clears and refills it on every visit and
 * then shows it. The capability lines come from FenmeTorMidlet's API flags, system properties and
 * SoundPlayer's format flags. commandAction drops every command in debug mode and passes the rest
 * to BaseScreen.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class AboutScreen extends BaseScreen {
    private TextList infoForm;

    public AboutScreen(ScreenState owner) {
        super(owner);
    }

    /**
     * Returns true in both branches. Only the first call creates the list, sets scroll mode 3 and
     * applies the theme, and setting active makes later calls skip that work.
     */
    protected final boolean load() {
        if (this.isActive()) {
            return true;
        } else {
            (this.infoForm = new TextList(ResourceStore.getString((short) 234))).setScrollMode((byte) 3);
            CommandManager.applyThemeTo(this.infoForm, false, -1, true);
            this.active = true;
            return true;
        }
    }

    public final void onEnter(Screen previous) {
        // A collection is requested before free memory is read, so the figure can reflect memory
        // left after it. The byte count is divided by 1024 with truncation, so 524,800 free bytes
        // show as 512 kb.
        System.gc();
        long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
        TextList form;
        (form = this.infoForm).freezeSelection();
        // Emptying the list before adding lines lets each visit show fresh figures without
        // repeating the previous visit's lines.
        form.removeAll();
        form.addText(ResourceStore.getString((short) 234));
        form.addTextLine("Sample Dispatch Client",
                Settings.getInstance().getColor(3, -1), 1, -1);
        form.addItem(-1);
        // The same buffer holds the version block first and is cleared with setLength(0) before
        // the capability lines are collected.
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(ResourceStore.getString((short) 235)).append(":")
                .append("1.34.0.5").append("\n")
                .append(ResourceStore.getString((short) 283)).append(":")
                .append("\n");
        form.addTextLine(buffer.toString(), -1, 0, -1);
        form.addItem(-1);
        buffer.setLength(0);
        if (FenmeTorMidlet.hasLocationApi) {
            buffer.append("").append(ResourceStore.getString((short) 236)).append("\n");
        }

        if (FenmeTorMidlet.hasBluetoothApi) {
            buffer.append("").append(ResourceStore.getString((short) 237)).append("\n");
        }

        if (FenmeTorMidlet.hasCommApi) {
            String ports;
            buffer.append("").append(ResourceStore.getString((short) 238)).append(":").append(" ");
            // A missing commports property, or one containing "NULL" in any letter case, shows
            // resource string 239. Otherwise the raw port list is shown as the system returns it.
            if (System.getProperty("microedition.commports") == null) {
                buffer.append(ResourceStore.getString((short) 239)).append("\n");
            } else if ((ports = System.getProperty("microedition.commports")).toUpperCase().indexOf("NULL") != -1) {
                buffer.append(ResourceStore.getString((short) 239)).append("\n");
            } else {
                buffer.append(System.getProperty("microedition.commports")).append("\n");
            }
        }

        if (FenmeTorMidlet.hasFileApi) {
            buffer.append("").append(ResourceStore.getString((short) 240)).append("\n");
        }

        if (FenmeTorMidlet.hasPimApi) {
            buffer.append("").append(ResourceStore.getString((short) 241)).append("\n");
        }

        String locale;
        buffer.append("\n");
        buffer.append(ResourceStore.getString((short) 242)).append(":").append(" ").append(System.getProperty("microedition.platform")).append("\n");
        buffer.append(ResourceStore.getString((short) 243)).append(":").append(" ").append(System.getProperty("microedition.profiles")).append("\n");
        // Platform and profiles are always appended, but the locale line is omitted when the
        // property is absent.
        if ((locale = System.getProperty("microedition.locale")) != null) {
            buffer.append(ResourceStore.getString((short) 244)).append(":").append(" ").append(locale).append("\n");
        }

        // Each supported sound format gets its own line. If SoundPlayer reports none, the heading
        // appears with nothing under it.
        buffer.append("\n").append(ResourceStore.getString((short) 245)).append(":").append(" ").append("\n").append(SoundPlayer.mp3Supported ? "MP3\n" : "").append(SoundPlayer.wavSupported ? "WAV\n" : "").append(SoundPlayer.midiSupported ? "MIDI\n" : "");
        // Free memory uses the value taken at entry, while total memory is read now. Both are
        // truncated to whole kilobytes, for example 2,000,000 bytes gives 1953 kb.
        buffer.append("\n").append("\n").append(ResourceStore.getString((short) 246)).append(":").append(" ").append(freeKb).append("kb\n").append(ResourceStore.getString((short) 247)).append(":").append(" ").append(Runtime.getRuntime().totalMemory() / 1024L).append("kb").append("\n");
        form.addTextLine(buffer.toString(), -1, 0, -1);
        form.setCommand(CommandManager.getCommandById((short) 192), (byte) 1);
        form.restoreSelection();
        // The listener is attached before show so that command 192 is handled from the moment the
        // list appears.
        this.infoForm.setCommandListener(this);
        this.infoForm.show(FenmeTorMidlet.display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // In debug mode every command is ignored, including the one set on this screen.
        if (Screen.isDebug()) {
            return;
        }

        super.commandAction(command, displayable);
    }
}
