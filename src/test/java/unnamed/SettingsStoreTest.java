package unnamed;

import static org.junit.Assert.assertEquals;

import FenmeTor.Settings;

import java.lang.reflect.Constructor;

import org.junit.Test;

/** Settings go to the record store "maximataxi" and a new Settings reads them back. */
public class SettingsStoreTest {

    @Test
    public void savedSettingsAreReadBackByANewInstance() throws Exception {
        Emulator.start();
        Settings.getInstance().putString(1, "ivanov");
        Settings.getInstance().putInt(69, 70);
        Settings.getInstance().putBoolean(134, false);
        Settings.getInstance().save();

        Constructor<Settings> constructor = Settings.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Settings reread = constructor.newInstance();
        assertEquals("ivanov", reread.getString(1));
        assertEquals(70, reread.getInt(69));
        assertEquals(false, reread.getBoolean(134));
        // DefaultOptions.ini from the jar set the server on the first start.
        assertEquals("127.0.0.1:7777", reread.getString(3));
    }
}
