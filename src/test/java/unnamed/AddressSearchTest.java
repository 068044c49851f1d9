package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Address search (packet 21): typed text lists the saved addresses after a pause, "Найти" loads the
 * server's address table and lists its matches, the chosen one goes back as command 22.
 */
public class AddressSearchTest {

    static final String TEXTS = " send 15\n"
            + "  field 0 byte 0 byte 0 short 9101 str Подать\n  field 0 byte 0 byte 0 short 194 str Выбрать\n"
            + "  field 0 byte 0 byte 0 short 320 str Улица\n  field 0 byte 0 byte 0 short 321 str Дом\n"
            + "  field 0 byte 0 byte 0 short 322 str Подъезд\n  field 0 byte 0 byte 0 short 323 str Найти\n"
            + "  field 0 byte 0 byte 0 short 325 str \"Ничего не найдено\"\n";
    static final String SEARCH_FORM = " send 21\n  field 7 int 48\n  field 6 int 7\n  field 1 str \"Куда едем?\"\n  field 2 byte 101\n";
    static final String TABLE = "on 16\n send 17\n"
            + "  field 1 short 48 int 1001 byte 0 int 0 int 0 ustr \"Ленина ул.\" short 0\n"
            + "  field 1 short 48 int 1003 byte 0 int 0 int 0 ustr \"Мира пр.\" short 0\n"
            + "  field 2 short 48 int 1 ustr Улицы\n";

    /** The texts of the choices listed under the query field. */
    static String choices(Form form) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) b.append(((StringItem) form.get(i)).getText());
        }
        return b.toString();
    }

    static void waitForChoices(final Form form, final String text) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return choices(form).equals(text);
            }
        });
    }

    @Test
    public void searchesPicksAndSendsAnAddress() throws Exception {
        StandIn server = new StandIn("on login\n send 1\n" + TEXTS + SEARCH_FORM + TABLE).start();
        try {
            ServerFormTest.logOn(server);
            Settings.getInstance().putString(9, "#Ленинский пр.|77|5|2");
            Form form = ServerFormTest.waitForForm("Куда едем?");
            assertEquals("Улица", form.get(0).getLabel());

            ServerFormTest.type(form, (TextField) form.get(0), "лен");
            Thread.sleep(2000);
            assertEquals("", choices(form));
            waitForChoices(form, "Ленинский пр.,5,2\n");
            assertTrue(server.log().indexOf("<- cmd 16 ") < 0 && server.log().indexOf("<- cmd 23 ") < 0);

            ServerFormTest.press(form, "Найти");
            assertEquals("tag 0 len 2: hex 0030\n", ServerFormTest.received(server, 16));
            waitForChoices(form, "Ленина ул.\n");

            ServerFormTest.pick(form.get(1));
            assertEquals("Ленина ул.", ((TextField) form.get(0)).getString());
            ServerFormTest.type(form, (TextField) form.get(1), "12");
            Thread.sleep(1000);
            assertEquals("", choices(form));
            ServerFormTest.press(form, "Подать");
            assertEquals("tag 3 len 4: hex 00000007\ntag 0 len 4: hex 000003E9\ntag 1 len 2: hex 3132\n",
                    ServerFormTest.received(server, 22));
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !(Emulator.currentScreen() instanceof SearchScreen) && FenmeTorMidlet.display.getCurrent() != null;
                }
            });
        } finally {
            server.stop();
        }
    }
}
