package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * A server form (packet 19, state 20) filled in and sent as command 25. Also holds the helpers the
 * other tests use to work lcdui forms as MicroEmulator's soft keys and text input do.
 */
public class ServerFormTest {

    /** Starts the program, logs on to the stand-in and returns when the log-on was sent. */
    static void logOn(StandIn server) throws Exception {
        Emulator.start();
        Settings.getInstance().putString(3, "127.0.0.1:" + server.port);
        Emulator.pressAction(Canvas.FIRE);
        server.waitForLog("<- cmd 0 ");
    }

    static Form waitForForm(final String title) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Displayable d = FenmeTorMidlet.display.getCurrent();
                return d instanceof Form && (title == null ? d.getTitle() == null : title.equals(d.getTitle()));
            }
        });
        return (Form) FenmeTorMidlet.display.getCurrent();
    }

    static void waitForAlert(final String text) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Displayable d = FenmeTorMidlet.display.getCurrent();
                return d instanceof Alert && text.equals(((Alert) d).getString());
            }
        });
    }

    /** The commands a soft key offers on the displayable: its own and the focused item's. */
    static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** A soft-key press of the command with that label, as MicroEmulator's device passes it on. */
    static void press(Displayable d, String label) throws Exception {
        Vector v = commands(d);
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (c.getLabel().equals(label)) {
                org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
                Thread.sleep(100);
                return;
            }
            labels.append('[').append(c.getLabel()).append(']');
        }
        throw new AssertionError("no command \"" + label + "\" among " + labels);
    }

    /** Typing into a field: MicroEmulator's input method sets the text and tells the form. */
    static void type(Form form, TextField field, String text) throws Exception {
        field.setString(text);
        Method m = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        m.setAccessible(true);
        m.invoke(form, field);
    }

    /** FIRE on an item: its default command goes to its listener. */
    static void pick(Item item) throws Exception {
        Field dc = Item.class.getDeclaredField("defaultCommand");
        dc.setAccessible(true);
        Method l = Item.class.getDeclaredMethod("getItemCommandListener");
        l.setAccessible(true);
        ((ItemCommandListener) l.invoke(item)).commandAction((Command) dc.get(item), item);
        Thread.sleep(100);
    }

    /** The fields of the first packet with that command the stand-in received, one "tag T len L: hex H" a line. */
    static String received(StandIn server, int command) throws Exception {
        return received(server, command, 1);
    }

    static String received(StandIn server, int command, int nth) throws Exception {
        String[] lines = server.received(command, nth).split("\n");
        StringBuffer b = new StringBuffer();
        for (int j = 1; j < lines.length; j++) {
            String line = lines[j].trim();
            int bar = line.indexOf(" | ");
            b.append(bar < 0 ? line : line.substring(0, bar)).append('\n');
        }
        return b.toString();
    }

    @Test
    public void fillsInAFormAndSendsIt() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n send 15\n"
                + "  field 0 byte 0 byte 0 short 313 str \"Не заполнено\"\n"
                + " send 19\n  field 5 int 500\n  field 2 bool 1\n  field 3 str Отправить\n  field 4 str Отмена\n  field 6 bool 1\n"
                + "  field 0 byte 3 int 1 ustr \"Фамилия*\" int 30 str \"\"\n"
                + "  field 0 byte 0 int 2 ustr Пассажиров int 1\n"
                + "  field 0 byte 1 int 3 ustr Сумма double 150.5\n"
                + "  field 0 byte 4 int 4 ustr Багаж byte 0\n"
                + "on 25\n send 66\n  field 0 str \"Анкета принята\"\n").start();
        try {
            logOn(server);
            Form form = waitForForm(null);
            assertEquals(4, form.size());
            assertEquals("Фамилия*", form.get(0).getLabel());
            assertEquals("1", ((TextField) form.get(1)).getString());
            assertEquals("150.5", ((TextField) form.get(2)).getString());
            // the yes/no field shows its label once: as the item's label, with no text beside the box
            assertEquals("Багаж", ((ChoiceGroup) form.get(3)).getLabel());
            assertEquals("", ((ChoiceGroup) form.get(3)).getString(0));

            // The required field is blank: a notice, the form stays and nothing is sent.
            press(form, "Отправить");
            waitForAlert("Не заполнено: Фамилия*");
            assertTrue(Emulator.currentScreen() instanceof FormScreen);

            type(form, (TextField) form.get(0), "Иванов");
            type(form, (TextField) form.get(1), "3");
            type(form, (TextField) form.get(2), "99.5");
            ((ChoiceGroup) form.get(3)).setSelectedIndex(0, true);
            press(form, "Отправить");
            assertEquals("tag 0 len 4: hex 000001F4\n"
                    + "tag 2 len 12: hex D098D0B2D0B0D0BDD0BED0B2\ntag 100 len 4: hex 00000001\n"
                    + "tag 0 len 4: hex 00000003\ntag 100 len 4: hex 00000002\n"
                    + "tag 1 len 8: hex 4058E00000000000\ntag 100 len 4: hex 00000003\n"
                    + "tag 4 len 1: hex 01\ntag 100 len 4: hex 00000004\n", received(server, 25));
            assertEquals(1, server.log().split("<- cmd 25 ", -1).length - 1);
            waitForAlert("Анкета принята");
            assertTrue(!(Emulator.currentScreen() instanceof FormScreen));
        } finally {
            server.stop();
        }
    }
}
