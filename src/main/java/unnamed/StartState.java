package unnamed;

import FenmeTor.FenmeTorMidlet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The type-2 start state: the local start menu (connect, settings, about, exit) and the
 * connecting screen. Closing its root menu ends the program.
 */
public final class StartState extends ScreenState implements DialogListener {

    /** Id of the confirmation this state answers. */
    public static int messageType = 1;

    private ConnectingCanvas indicator;

    public StartState() {
        this.type = 2;
    }

    public final Screen getRootScreen() {
        if (this.rootScreen == null) {
            this.rootScreen = new MenuScreen(this);
        }
        return this.rootScreen;
    }

    protected final void build() {
        FenmeTorMidlet.exitApp();
    }

    /** Start-menu item "connect": logs on with the stored login, password and server. */
    public final void logOn() {
        RequestQueue.enqueue(this);
    }

    /** The connecting screen. */
    public final ConnectingCanvas getIndicator() {
        if (this.indicator == null) {
            this.indicator = new ConnectingCanvas(this);
        }
        return this.indicator;
    }

    /**
     * Packet 15: resources from the server (texts and ints by key, images and sounds with their
     * flags), kept in the record store "rc" so they survive a restart.
     */
    final void processEvents(Vector records) {
        if (records == null) {
            return;
        }
        Enumeration e = records.elements();
        while (e.hasMoreElements()) {
            ResourceRecord value = (ResourceRecord) e.nextElement();
            if (value.tag == 2 || value.tag == 3) {
                ResourceStore.putData(value.key, value.tag, value.flag, value.data);
            } else {
                ResourceStore.putRecord(value.key, value.data);
            }
        }
        ResourceStore.saveToStorage();
    }

    /** The question of packet 75: yes logs on again. */
    public final void onDialogResult(int id, byte result) {
        if (id == messageType && result == 0) {
            logOn();
        }
    }
}
