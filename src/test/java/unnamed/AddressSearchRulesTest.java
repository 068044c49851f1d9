package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Address search rules: "Подать" with nothing chosen loads the table first and says when nothing
 * matches; a saved address fills the number and extra fields; in low-memory mode the typed text
 * goes to the server (command 23) and its answer (24) is listed, a "Подать" parked for that answer
 * runs once, and the typed name of a saved address counts as choosing it.
 */
public class AddressSearchRulesTest {

    @Test
    public void unmatchedSavedAndLowMemorySearches() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n" + AddressSearchTest.TEXTS + AddressSearchTest.SEARCH_FORM
                + AddressSearchTest.TABLE + "on 22\n" + AddressSearchTest.SEARCH_FORM.replace("field 2 byte", "field 4 byte") // right-hand codes only
                + "on 23\n send 24\n  field 0 int 1001 ustr \"Ленина ул.\"\n  field 0 int 1002 ustr \"Ленинградский пр.\"\n").start();
        try {
            ServerFormTest.logOn(server);
            Settings.getInstance().putString(9, "#Ленинский пр.|77|5|2");
            Form form = ServerFormTest.waitForForm("Куда едем?");

            // Nothing chosen: "Подать" loads the table, finds no "Садовая" and sends nothing.
            ((TextField) form.get(0)).setString("Садовая");
            ServerFormTest.press(form, "Подать");
            ServerFormTest.received(server, 16);
            ServerFormTest.waitForAlert("Ничего не найдено");
            assertEquals("", AddressSearchTest.choices(form));

            // A blank query lists every saved address; choosing one fills all fields and sends its id.
            ServerFormTest.waitForForm("Куда едем?");
            ServerFormTest.type(form, (TextField) form.get(0), "");
            AddressSearchTest.waitForChoices(form, "Ленинский пр.,5,2\n");
            ServerFormTest.pick(form.get(1));
            assertEquals("Ленинский пр.", ((TextField) form.get(0)).getString());
            assertEquals("5", ((TextField) form.get(1)).getString());
            assertEquals("2", ((TextField) form.get(2)).getString());
            ServerFormTest.press(form, "Подать");
            assertEquals("tag 3 len 4: hex 00000007\ntag 0 len 4: hex 0000004D\ntag 1 len 1: hex 35\ntag 2 len 1: hex 32\n",
                    ServerFormTest.received(server, 22));

            // Low memory: the next form asks the server.
            Settings.getInstance().putBoolean(160, true);
            final Form old = form;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    Displayable d = FenmeTorMidlet.display.getCurrent();
                    return d instanceof Form && d != old && "Куда едем?".equals(d.getTitle());
                }
            });
            form = (Form) FenmeTorMidlet.display.getCurrent();
            ServerFormTest.type(form, (TextField) form.get(0), "лен");
            ServerFormTest.press(form, "Найти");
            assertEquals("tag 0 len 6: hex D0BBD0B5D0BD\n", ServerFormTest.received(server, 23));
            AddressSearchTest.waitForChoices(form, "Ленинградский пр.\nЛенина ул.\n");
            ServerFormTest.pick(form.get(1));
            ServerFormTest.press(form, "Подать");
            assertEquals("tag 3 len 4: hex 00000007\ntag 0 len 4: hex 000003EA\n", ServerFormTest.received(server, 22, 2));

            // A "Подать" that found nothing is not sent again when a later search is answered.
            final Form second = form;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return FenmeTorMidlet.display.getCurrent() instanceof Form && FenmeTorMidlet.display.getCurrent() != second;
                }
            });
            form = (Form) FenmeTorMidlet.display.getCurrent();
            ((TextField) form.get(0)).setString("Садовая");
            ServerFormTest.press(form, "Подать");
            ServerFormTest.waitForAlert("Ничего не найдено");
            ServerFormTest.waitForForm("Куда едем?");
            ((TextField) form.get(0)).setString("Ленина ул.");
            ServerFormTest.press(form, "Найти");
            AddressSearchTest.waitForChoices(form, "Ленинградский пр.\nЛенина ул.\n");
            Thread.sleep(1000);
            assertEquals(2, server.log().split("<- cmd 22 ", -1).length - 1);

            // The typed name of a saved address is its choice; sending it closes the form and its timer's thread.
            final Thread[] thread = new Thread[1];
            Field timer = SearchScreen.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(SearchScreen.instance)).schedule(new TimerTask() {
                public void run() {
                    thread[0] = Thread.currentThread();
                }
            }, 0);
            Settings.getInstance().putString(9, "#Дом|78||");
            ServerFormTest.type(form, (TextField) form.get(0), "Дом");
            AddressSearchTest.waitForChoices(form, "Дом\n");
            ServerFormTest.press(form, "Подать");
            assertEquals("tag 3 len 4: hex 00000007\ntag 0 len 4: hex 0000004E\n", ServerFormTest.received(server, 22, 3));
            thread[0].join(5000);
            assertFalse(thread[0].isAlive());
        } finally {
            server.stop();
        }
    }
}
