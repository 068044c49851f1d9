package FenmeTor;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionDispatcher;
import unnamed.HostedScreen;
import unnamed.BacklightTask;
import unnamed.OrderController;
import unnamed.OrderState;
import unnamed.CountdownState;
import unnamed.StartState;
import unnamed.MenuCanvas;
import unnamed.QuestionState;
import unnamed.MessageScreen;
import unnamed.PagedListForm;
import unnamed.ProfileData;
import unnamed.ServerMenuState;
import unnamed.FormState;
import unnamed.RequestQueue;
import unnamed.ResourceStore;
import unnamed.OrderStatePacket;
import unnamed.ScheduledTask;
import unnamed.Screen;
import unnamed.ScreenState;
import unnamed.ScreenStack;
import unnamed.SoundPlayer;
import unnamed.StartupTask;
import unnamed.StateManager;

/**
 * The MIDlet: builds the workers, timers, state manager and pop-up engine once, then shows the
 * start menu (the type-2 start state).
 */
public final class FenmeTorMidlet extends MIDlet {

    public static FenmeTorMidlet instance;
    public static Display display;
    /** microedition.platform; the periodic backlight and theme refresh runs only when it is known. */
    public static String platform;
    /** True while the fare meter runs. */
    public static boolean meterRunning;
    public static boolean hasLocationApi;
    public static boolean hasBluetoothApi;
    public static boolean hasCommApi;
    public static boolean hasFileApi;
    public static boolean hasPimApi;

    private static Timer primaryTimer;
    private static Timer secondaryTimer;

    public final Object stateLock = new Object();
    public final Object engineLock = new Object();
    public boolean configFlagB;
    public boolean configFlagC;

    private StateManager stateManager;
    private ScreenStack engine;
    private StartState startState;
    // From the log-on profile: code -6 may dial the dispatcher, whose phone number this is.
    private boolean dispatcherCallAllowed;
    private String dispatcherPhone;
    // Settings key of the active colour theme: 85 by day, 86 by night.
    private int themeKey = 85;
    private boolean started;

    public static FenmeTorMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        if (started) {
            stateManager.reload();
            return;
        }
        started = true;
        instance = this;
        display = Display.getDisplay(this);
        primaryTimer = new Timer();
        secondaryTimer = new Timer();
        display.setCurrent(new SplashCanvas(ResourceStore.getString((short) 282)));
        SplashCanvas.setProgress(10);

        hasLocationApi = hasClass("javax.microedition.location.LocationProvider");
        hasBluetoothApi = hasClass("javax.bluetooth.LocalDevice");
        hasCommApi = hasClass("javax.microedition.io.CommConnection");
        hasFileApi = hasClass("javax.microedition.io.file.FileConnection");
        hasPimApi = hasClass("javax.microedition.pim.PIM");
        platform = System.getProperty("microedition.platform");
        SoundPlayer.detectFormats();
        SplashCanvas.setProgress(20);

        Settings.getInstance();
        updateDayNightTheme();
        SplashCanvas.setProgress(40);

        new ActionDispatcher();
        new RequestQueue();
        new CommandManager();
        CommandManager.scheduleTimer();
        SplashCanvas.setProgress(60);

        stateManager = new StateManager();
        engine = new ScreenStack(stateManager);
        MenuCanvas.setDisplay(display);
        secondaryTimer.schedule(new ScheduledTask(4), 1000L, 1000L);
        secondaryTimer.schedule(new ScheduledTask(16), 1000L, 1000L);
        secondaryTimer.schedule(new ScheduledTask(5), 10000L, 10000L);
        secondaryTimer.schedule(new ScheduledTask(15), 60000L, 60000L);
        secondaryTimer.schedule(new ScheduledTask(13), 5000L, 5000L);
        secondaryTimer.schedule(new ScheduledTask(17), 1000L, 1000L);
        secondaryTimer.schedule(new StartupTask(), 1000L);
        secondaryTimer.schedule(BacklightTask.getInstance(), 5000L, 5000L);
        SplashCanvas.setProgress(100);

        setCurrentState(getStartState());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        RequestQueue.pauseWorker();
        RequestQueue.abort();
        primaryTimer.cancel();
        secondaryTimer.cancel();
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public final StateManager getStateManager() {
        return stateManager;
    }

    public final ScreenStack getEngine() {
        return engine;
    }

    public static Timer getPrimaryTimer() {
        return primaryTimer;
    }

    /** Drops the session's progress tick along with everything else on the primary timer. */
    public static void resetPrimaryTimer() {
        primaryTimer.cancel();
        primaryTimer = new Timer();
    }

    public static Timer getSecondaryTimer() {
        return secondaryTimer;
    }

    public final void setCurrentState(ScreenState state) {
        stateManager.setCurrentState(state);
    }

    /** Shows a screen built for its host state. The name is a label for error reports only. */
    public final void showScreen(HostedScreen screen, String name) {
        screen.host.setScreen(screen);
    }

    /** The type-2 start state: the start menu and the connecting screen, one object for both. */
    public final StartState getStartState() {
        ScreenState current = stateManager.getCurrentState();
        if (current instanceof StartState) {
            return (StartState) current;
        }
        if (startState == null) {
            startState = new StartState();
        }
        return startState;
    }

    public final ScreenState getMainState() {
        return getStartState();
    }

    public final ScreenState getDefaultState() {
        return getMainState();
    }

    /** Packet 32, state 17: a server menu or table. */
    public final ScreenState createPagedListState(String text, Vector children, int id, Vector keys, byte type, Vector values, Hashtable names, String description, Vector items, int minWidth, int minHeight, short maxX, int maxY, short minX, int minY, boolean visibleFlag, boolean enabledFlag, byte align, boolean wrap, boolean flag) {
        ServerMenuState view = new ServerMenuState(maxX, maxY, minX, minY, visibleFlag, enabledFlag, align, wrap);
        view.loadMenu(text, children, id, keys, type, values, names, description, items, minWidth, minHeight);
        view.enabled = flag;
        return view;
    }

    /** Packet 32, state 20. */
    public final ScreenState createMenuState(String title, boolean flag, Vector items) {
        return new FormState(title, flag, items);
    }

    /** Packet 32, state 22: a countdown list. */
    public final ScreenState createListState(String title, Vector items, Vector rawRecords, Vector rawRecords2, Hashtable texts) {
        return new CountdownState(title, items, rawRecords, rawRecords2, texts);
    }

    /** Packet 32, state 18: a question with buttons; each question gets its own state. */
    public final ScreenState createFormState(String caption, String text, Vector byteItems, byte mode, Vector extraByteItems, Hashtable labels) {
        QuestionState formState = new QuestionState();
        formState.configure(caption, text, byteItems, mode, extraByteItems, labels);
        return formState;
    }

    /** Packet 32, state 6: the order; a repeated offer of the running order keeps its state. */
    public final ScreenState getOrCreateState(OrderStatePacket info) {
        ScreenState current = stateManager.getCurrentState();
        if (current instanceof OrderState && OrderController.getInstance().getOrderId() == info.getCount()) {
            return current;
        }
        return new OrderState(info);
    }

    /** The order state takes the mode-change commands; they are not sent to the server. */
    public final boolean applyMode(byte code) {
        ScreenState state = stateManager.getCurrentState();
        return state instanceof OrderState && OrderController.getInstance().handleCommand(code, state);
    }

    /** A list update goes to the open list of that kind, if there is one; the wait dialog over it is closed first. */
    public final boolean dispatchToPanel(int kind, String title, Vector entries, int position) {
        CommandManager.hideProgress();
        Screen screen = stateManager.getCurrentState().getCurrentScreen();
        if (screen instanceof PagedListForm && ((PagedListForm) screen).listId == kind) {
            ((PagedListForm) screen).applyResult(title, entries, position);
            return true;
        }
        return false;
    }

    /** Runs the pop-up on the engine's stack. */
    public final void showPopup(Screen popup) {
        engine.pushScreen(popup);
    }

    public final void showTitledMessage(String title, String text) {
        ScreenState state = stateManager.getCurrentState();
        state.setScreen(new MessageScreen(state, title, text));
    }

    public final void showNotice(String text) {
        showTimedAlert(null, text, 3000);
    }

    public final void showWarning(String text) {
        showTitledMessage(ResourceStore.getString((short) 165), text);
    }

    public static void showInfo(String text) {
        instance.showNotice(text);
    }

    public static void showTimedAlert(String title, String text, int millis) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(millis);
        ActionDispatcher.enqueueAlert(alert);
    }

    public final void showAlert(Alert alert) {
        Screen.showAlert(alert);
    }

    /** Packet 66: shown when it is for every state (kind 0) or for the current one. */
    public final void notifyState(byte kind, String text, Vector parts) {
        if (kind == 0 || stateManager.getCurrentState().matchesType(kind, parts)) {
            showNotice(text);
        }
    }

    /** The chat message was sent. */
    public static void showChatSent() {
        instance.showNotice(ResourceStore.getString((short) 305));
    }

    /** The chat message was not sent. */
    public static void showChatNotSent() {
        instance.showNotice(ResourceStore.getString((short) 306));
    }

    /** Gives the display back to the current screen after a form panel. */
    public static void clearPanel() {
        instance.stateManager.reload();
    }

    public static void applyConfig(ProfileData config) {
        CommandManager.setIgnoredCodes(config.getExtras());
        OrderController controller = OrderController.getInstance();
        controller.setUrls(config.getTexts());
        controller.setItems(config.getSequences());
        controller.setRules(config.getSlots());
        controller.setLocked(config.locked);
        controller.setRoundMode(config.getMode());
        controller.setRoundStep(config.getVolume());
        OrderController.applyTimeDelta(config.getOffset());
        SoundPlayer.setMuted(config.isLooping(), config.isMuted());
        instance.configFlagB = config.isFlagB();
        instance.configFlagC = config.isFlagC();
        instance.dispatcherCallAllowed = config.isFlagA();
        instance.dispatcherPhone = config.getLabel();
    }

    public final boolean isDispatcherCallAllowed() {
        return dispatcherCallAllowed;
    }

    public final String getDispatcherPhone() {
        return dispatcherPhone;
    }

    /** The screen is kept lit while an order is open. */
    public static boolean isBusyDisplay() {
        return instance.stateManager.getCurrentState() instanceof OrderState;
    }

    public static void updateBacklight() {
        BacklightTask.getInstance().run();
    }

    public final void updateBacklightIfBusy() {
        if (isBusyDisplay()) {
            updateBacklight();
        }
    }

    public final void updateBacklightOnEvent(boolean connected) {
        updateBacklightIfBusy();
    }

    /**
     * The day theme (85) runs from the hour of setting 81 in the morning to the hour of setting 82
     * in the evening, the night theme (86) the rest of the day.
     */
    public static void updateDayNightTheme() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Settings settings = Settings.getInstance();
        int key = hour >= settings.getInt(81) && hour < 12 + settings.getInt(82) ? 85 : 86;
        if (key != instance.themeKey) {
            instance.themeKey = key;
            MenuCanvas.requestRefresh();
        }
    }

    public final int getThemeKey() {
        return themeKey;
    }
}
