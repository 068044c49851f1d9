package unnamed;

import static org.junit.Assert.assertEquals;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Address search rules: "Подать" with nothing chosen loads the table first and says when nothing
 * matches; a saved address fills the number and extra fields; in low-memory mode the typed text
 * goes to the server (command 23) and its answer (24) is listed.
 */
public class AddressSearchRulesTest {

    @Test
    public void unmatchedSavedAndLowMemorySearches() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n" + AddressSearchTest.TEXTS + AddressSearchTest.SEARCH_FORM
                + AddressSearchTest.TABLE + "on 22\n" + AddressSearchTest.SEARCH_FORM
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
        } finally {
            server.stop();
        }
    }
}
