/*
 * Runs one background worker thread that takes queued request tasks, executes them one at a time
 * and routes every packet read from the server connection. All state is static and guarded by
 * separate lock objects: instance serializes the public queue operations, queueLock protects
 * requests and processed, dispatchLock serializes sending and connecting, and wakeLock is the
 * monitor the worker sleeps on. A response goes first to the executed tasks in processed, then to
 * the tasks in handlers, and only then to a switch on its command code that updates screens,
 * orders and settings. The constructor must run before enqueue, reset, abort or the server-list
 * methods, because they lock on instance. The class also keeps the idle and keep-alive time stamps
 * and rotates the configured server list.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.TerminalException;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.Settings;
import FenmeTor.Throttle;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class RequestQueue implements Runnable {


    /**
     * Set by the constructor. Static methods synchronize on it, so calling them before any
     * instance exists throws NullPointerException.
     */
    private static RequestQueue instance = null;

    /**
     * -1 means no request id; clearId restores that value under idLock.
     */
    private static int lastRequestId = -1;

    /**
     * Starts at -1, is read under stateLock by getState, and is sent in every keep-alive packet.
     */
    private static int currentState = -1;

    private static Object dispatchLock = new Object();

    private static Object gateA = new Object();
    private static Object gateB = new Object();
    private static Object gateC = new Object();

    /**
     * The empty synchronized block only waits until any thread holding gateA releases it; the
     * argument is ignored. gateB and gateC do the same with their own locks.
     */
    public static final void gateA(int c) {
        synchronized (gateA) {
        }
    }

    public static final void gateB(int c) {
        synchronized (gateB) {
        }
    }

    public static final void gateC(int c) {
        synchronized (gateC) {
        }
    }

    private static Object idLock = new Object();

    public static final void clearId(int c) {
        synchronized (idLock) {
            lastRequestId = -1;
        }
    }

    public static final int getId() {
        synchronized (idLock) {
            return lastRequestId;
        }
    }

    private static Object stateLock = new Object();

    public static final int getState() {
        synchronized (stateLock) {
            return currentState;
        }
    }

    /**
     * Waits for any thread holding the instance lock. connect and sendKeepAlive call it right
     * after starting a connection.
     */
    public static final void gateMain(int c) {
        synchronized (instance) {
        }
    }

    /**
     * Set to true by pauseWorker or by setPaused. It is read without a lock.
     */
    private static boolean paused = false;

    /**
     * Tasks waiting to run, oldest first; the worker removes element 0 when the gate in run allows
     * it.
     */
    private static Vector requests = new Vector();

    /**
     * Tasks consulted in order, after processed, for packets that no executed task claimed.
     */
    private static Vector handlers = new Vector();

    /**
     * run loops only while this still refers to its own thread, so assigning a new thread here
     * ends the old loop after its current pass.
     */
    private static volatile Thread worker = null;

    private static Object wakeLock = new Object();

    private static Object queueLock = new Object();

    /**
     * Executed tasks still receiving responses. It is created by run, so it is null until the
     * worker starts, and finished tasks are pruned at the end of each pass.
     */
    private static Vector processed = null;

    private static ResponseHandler responseHandler = null;

    /**
     * Registers this object as both the shared lock and the Runnable for the worker thread; a
     * later construction replaces it.
     */
    public RequestQueue() {
        System.gc();
        instance = this;
    }

    private static boolean gpsFix = false;

    private static Object gpsFixLock = new Object();

    public static final void setGpsFix(boolean b) {
        synchronized (gpsFixLock) {
            gpsFix = b;
        }
    }

    public static final boolean hasGpsFix() {
        synchronized (gpsFixLock) {
            return gpsFix;
        }
    }

    /**
     * pauseWorker writes this flag while holding the instance lock, but this getter reads it
     * unlocked.
     */
    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        RequestQueue.paused = paused;
    }

    /**
     * Wraps a start state in a SessionTask, queues it, starts the worker if none runs, and wakes
     * it. It then starts the state's progress indicator with the task and clears both idle stamps,
     * so isRecentlyActive counts from now. A TerminalException from any step goes to
     * TerminalException.handle, and the method returns normally.
     */
    public static final void enqueue(StartState req) {
        synchronized (instance) {
            try {
                // Settings 1 and 2 plus the first server entry go into the task. The instance lock
                // is reentrant, so getFirstServer and the nested block below do not block.
                SessionTask t = new SessionTask(req, Settings.getInstance().getString(1), Settings.getInstance().getString(2), getFirstServer());

                synchronized (instance) {
                    requests.addElement(t);

                    if (t instanceof SessionTask) {
                        synchronized (queueLock) {
                            // run takes no new task while processed holds exactly one active task.
                            // Dropping a SessionTask at the head therefore lets the new session be
                            // taken on the next pass.
                            if (processed != null && processed.size() > 0 && processed.elementAt(0) instanceof SessionTask) {
                                processed.removeElementAt(0);
                            }

                            synchronized (threadLock) {
                                // Starts at most one worker; later calls only notify the one
                                // already running.
                                if (worker == null) {
                                    worker = new Thread(instance);

                                    worker.start();
                                }
                            }
                        }
                    }

                    synchronized (wakeLock) {
                        wakeLock.notify();
                    }
                }
                // Runs after the queue update and the notify, still under the instance lock.
                req.getIndicator().start(ResourceStore.getString((short) 0x116), t, true);
                lastSentTime = 0;
                idleSince = 0;
            } catch (TerminalException ex) {
                TerminalException.handle(ex);
            }
        }

    }

    /**
     * With no connection this only resets the idle stamps, and paused stays unchanged. Otherwise
     * it marks the queue paused, wakes every waiter on wakeLock, and closes the connection.
     */
    public static final void pauseWorker() {
        synchronized (instance) {
            idleSince = 0;
            lastSentTime = 0;

            if (connection == null) {
                return;
            }

            paused = true;

            synchronized (wakeLock) {
                wakeLock.notifyAll();
            }

            connection.close();
        }
    }

    /**
     * True while a connection exists and reports that it is not finished. It reads the volatile
     * field without any lock.
     */
    public static final boolean hasPending() {
        if (connection != null && connection.isFinished() == false) {
            return true;
        }

        return false;
    }

    /**
     * Holds the instance lock throughout, so the final enqueue re-enters it without blocking. Both
     * queues are emptied under queueLock before the new start-state session is queued, and enqueue
     * then notifies the worker again.
     */
    public static final void reset() {
        synchronized (instance) {

            synchronized (wakeLock) {
                wakeLock.notify();
            }

            FenmeTorMidlet.resetPrimaryTimer();

            synchronized (queueLock) {
                if (processed != null) {
                    processed.removeAllElements();
                }

                if (requests != null) {
                    requests.removeAllElements();
                }
            }

            enqueue(FenmeTorMidlet.getInstance().getStartState());
        }
    }

    /**
     * Exposes the worker's wait monitor so other code can wake it with notify.
     */
    public static final Object getWakeLock() {
        return wakeLock;
    }

    public static ServerConnection getConnection() {
        return connection;
    }

    /**
     * Shared by dispatch, the worker and both connect paths. It is volatile so the worker sees
     * assignments made by connect or sendKeepAlive on other threads.
     */
    private static volatile ServerConnection connection = null;

    /**
     * Returns false when there is no connection or the packet is null; otherwise returns the
     * connection's send result. dispatchLock serializes this with the connect and send paths.
     */
    public static final boolean dispatch(Packet packet) throws TerminalException {
        synchronized (dispatchLock) {
            if (connection == null) return false;

            if (packet == null) return false;

            return connection.send(packet);
        }
    }

    /**
     * Same rules as dispatch, but for a caller-supplied connection. It returns false when that
     * connection or the packet is null.
     */
    public static final boolean dispatchTo(Packet packet, ServerConnection worker) {
        synchronized (dispatchLock) {
            if (worker == null) return false;

            if (packet == null) return false;

            return worker.send(packet);
        }
    }


    private static Object threadLock = new Object();

    /**
     * Time of the last connect attempt in milliseconds. connect and sendKeepAlive refuse a new
     * attempt within 10000 ms of it, and rotateServers sets it to 0 so the next attempt is not
     * delayed.
     */
    public static long lastAttempt = 0;

    /**
     * Set for the length of one attempt. Every reader holds dispatchLock, which is reentrant, so
     * this flag matters only for nested calls on the same thread.
     */
    private static boolean connecting = false;

    /**
     * Starts an asynchronous connection to server, but only while the current screen is type 2, at
     * most once per 10 seconds, and not during another attempt. The SocketClient is created on
     * first use, and connecting starts only if the connection reports finished. Once the try is
     * entered, the finally block stamps lastAttempt even if connecting throws.
     */
    public static final void connect(String server, ErrorListener errorListener) {
        synchronized (dispatchLock) {
            // These early returns come before the try, so they leave lastAttempt unchanged.
            if (FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getType() != 2) return;

            // Example: a last attempt at 100000 ms and now 105000 ms gives 5000 < 10000, so the
            // call returns.
            if (System.currentTimeMillis() - lastAttempt < 10000) return;

            if (connecting) return;

            try {
                connecting = true;

                lastSentTime = 0;
                idleSince = 0;

                if (connection == null) {
                    connection = SocketClient.getInstance();
                }

                // The cast relies on connection being a SocketClient, which is the only kind ever
                // assigned to it in this class.
                if (connection.isFinished()) {
                    ((SocketClient) connection).connectAsync(server, errorListener);
                    gateMain(1);
                }
            } finally {
                lastAttempt = System.currentTimeMillis();
                connecting = false;
            }
        }
    }

    /**
     * Each pass takes at most one queued task and runs it, then drains and routes every buffered
     * packet, and finally prunes finished tasks from processed.
     */
    public final void run() {
        Thread local = Thread.currentThread();

        // A connection left over from an earlier worker is paused and closed, under the instance
        // lock, before this worker takes the SocketClient instance.
        if (connection != null) {
            pauseWorker();
        }

        connection = SocketClient.getInstance();

        // A new list for each worker, so tasks processed under a previous worker no longer receive
        // responses.
        processed = new Vector();

        responseHandler = new ResponseHandler();

        while (worker == local) {

            try {

                RequestTask task = null;

                synchronized (queueLock) {
                    // First gate: a task may be taken only when processed does not hold exactly
                    // one active task. A single active task holds back the whole queue until it
                    // turns inactive or is pruned.
                    if (requests.size() > 0
                            && (processed.size() != 1
                            || !((RequestTask) processed.elementAt(0)).getActive())) {

                        if (requests != null && requests.size() != 0) {
                            task = (RequestTask) requests.elementAt(0);
                        }
                        // Second gate: when processed is not empty, the candidate itself must be
                        // inactive. For example, with two tasks in processed and an active
                        // candidate, the candidate stays at the head and nothing runs this pass.
                        if (processed.size() <= 0
                                || !task.getActive()) {

                            if (requests != null && requests.size() != 0) {
                                requests.removeElementAt(0);
                            }
                        } else {
                            task = null;
                        }
                    } else {
                        task = null;
                    }
                }

                // With nothing to run and no buffered packets, the worker waits up to 5000 ms or
                // until woken on wakeLock. An interrupt restarts the pass at once.
                if (task == null && connection.size() == 0) {
                    try {
                        synchronized (wakeLock) {
                            wakeLock.wait(5000);
                        }
                    } catch (InterruptedException iEx) {
                        continue;
                    }
                } else if (task != null) {
                    try {
                        // Runs outside queueLock, so new requests can be queued meanwhile. A task
                        // joins processed only if execute did not throw a TerminalException.
                        task.execute();

                        synchronized (queueLock) {
                            processed.addElement(task);
                        }
                    } catch (TerminalException ex) {
                        TerminalException.handle(ex);
                        // A reportable exception is rethrown to the outer catch, which drops it
                        // and skips the rest of this pass, including the pruning; a non-reportable
                        // one is only handled.
                        if (ex.isReportable()) throw ex;
                    }
                }

                // Every buffered packet is drained before the queue is looked at again.
                while (connection.size() > 0) {
                    Packet resp = null;

                    try {
                        if (connection.size() > 0) {
                            resp = connection.takeNext();
                        }
                    } catch (TerminalException ex) {
                        TerminalException.handle(ex);
                        if (ex.isReportable()) throw ex;
                    }

                    boolean grouped = false;

                    try {
                        synchronized (queueLock) {
                            // The first processed task whose handle returns true claims the
                            // packet, and later tasks never see it.
                            for (int i = 0; i < processed.size(); i++) {
                                if (((RequestTask) processed.elementAt(i)).handle(resp)) {
                                    grouped = true;
                                    break;
                                }
                            }
                        }
                    } catch (TerminalException ex) {
                        TerminalException.handle(ex);
                        if (ex.isReportable()) throw ex;
                    }

                    if (!grouped) {
                        // handlers is walked without queueLock. As with processed, the first
                        // handler that returns true stops the search.
                        for (int i = 0; i < handlers.size(); i++) {
                            try {
                                if (((RequestTask) handlers.elementAt(i)).handle(resp)) {
                                    grouped = true;
                                    break;
                                }
                            } catch (TerminalException ex) {
                                TerminalException.handle(ex);
                                if (ex.isReportable()) throw ex;
                            }
                        }
                    }

                    // Only packets that no task and no handler claimed reach the command switch.
                    if (!grouped) {
                        try {
                            // Leaving the switch with a plain break (a list packet for another screen)
                            // skips the update that follows this block.
                            handled: {
                                try {

                                    switch (resp.getCommand()) {

                                        // With limit <= 0, a positive alertSeconds shows a timed alert
                                        // for that many seconds (3 gives 3000 ms); otherwise a
                                        // message pop-up is shown. A positive limit uses an alert
                                        // form instead. A null title is shown as empty.
                                        case (0x0006): {
                                            ServerMessagePacket p = (ServerMessagePacket) resp;

                                            String message = p.getTitle() == null ? "" : p.getTitle();

                                            if (p.getLimit() <= 0) {
                                                if (p.getAlertSeconds() > 0) {
                                                    FenmeTorMidlet.showTimedAlert(message, p.getText(), (p.getAlertSeconds() * 1000));
                                                } else {
                                                    MessagePopup.showMessage(message, p.getText(), p.isEnabled());
                                                }
                                            } else {
                                                AlertForm.show(message, p.getText(), p.getLimit());
                                            }

                                            // Only positive ack ids are acknowledged, so -1 never
                                            // reaches sendMessageAck from here.
                                            if (p.getAckId() > 0) {
                                                sendMessageAck(p.getAckId());
                                            }
                                        }
                                        break handled;

                                        case (0x0001):

                                            // Applies the received profile, then queues a type-5
                                            // packet and a diagnostic report that carries the
                                            // current screen type.
                                            FenmeTorMidlet.applyConfig(((ProfileData) resp));

                                            ActionDispatcher.enqueueDirect(new DefaultPacket((byte) 5));

                                            ActionDispatcher.enqueueDirect(new DiagnosticReport((byte) 2, "" + ("Пришел пакет sLogonResultSuccess не при подключении. state=" + FenmeTorMidlet.getInstance().getStateManager().getCurrentState().getType())));

                                            break handled;

                                        case (0x0003): {
                                            OrderController.setServerTime(((ServerTimePacket) resp).timestamp);
                                        }
                                        break handled;

                                        case (0x0033):

                                            OrderController.getInstance().onClockTick(FenmeTorMidlet.getInstance().getStateManager().getCurrentState(), resp.time);

                                            break handled;

                                        case (0x0004):

                                            FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            break handled;

                                        // A positive index is acknowledged with an OrderAck
                                        // after the order is applied.
                                        case (0x000D):

                                            OrderController.getInstance().applyOrder((OrderPacket) resp);

                                            if (((OrderPacket) resp).index > 0) {
                                                ActionDispatcher.enqueueDirect(new OrderAck(1, ((OrderPacket) resp).index));
                                            }

                                            break handled;

                                        case (0x0011):

                                            TableCache.save();

                                            break handled;

                                        case (0x0013): {
                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            InputFormPacket data = ((InputFormPacket) resp);

                                            FenmeTorMidlet.getInstance().showScreen(new FormScreen(displayable, data.mode, null, data.enabled, data.items, data.title, data.hint, data.selected), "Ввод данных");
                                        }
                                        break handled;

                                        // Packets with nonzero flags are shown only if the current
                                        // screen matches them. Otherwise the plain break skips
                                        // updateBacklightIfBusy, but the finally block still runs. A
                                        // panel gets first chance before a full screen is opened.
                                        case (0x0014): {
                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
                                            ListPacket data = ((TablePacket) resp);

                                            if (data.getFlags() != 0 && !displayable.matchesType(data.getFlags(), data.getExtraBytes())) {
                                                break;
                                            }
                                            if (!FenmeTorMidlet.getInstance().dispatchToPanel(data.listId, data.label, data.records, data.total)) {

                                                FenmeTorMidlet.getInstance().showScreen(new ItemScreen(displayable, data.listId, data.label, data.records, data.bytesList, data.level, data.bytesList2, data.extras, data.total, data.count, data.shortCode2, data.rank, data.shortCode, data.score, data.visible, data.locked), "Таблица");
                                            }
                                        }
                                        break handled;

                                        case (0x0040): {
                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            ListPacket data = ((ListPacket) resp);

                                            if (data.getFlags() != 0 && !displayable.matchesType(data.getFlags(), data.getExtraBytes())) {
                                                break;
                                            }
                                            if (!FenmeTorMidlet.getInstance().dispatchToPanel(data.listId, data.label, data.records, data.total)) {

                                                FenmeTorMidlet.getInstance().showScreen(new PagedListForm(displayable, data.enabled, data.listId, data.label, data.records, data.bytesList, data.level, data.bytesList2, data.extras, data.total, data.count, data.shortCode2, data.rank, data.shortCode, data.score, data.visible, data.locked, data.category), "Универсальный список");
                                            }
                                        }
                                        break handled;

                                        case (0x0044): {

                                            ListTitlePacket pkt = (ListTitlePacket) resp;

                                            // A null record list goes with the title and position,
                                            // so only an open panel can take this packet; the
                                            // boolean result is not used.
                                            FenmeTorMidlet.getInstance().dispatchToPanel(pkt.getListId(), pkt.getTitle(), null, pkt.getPosition());
                                        }
                                        break handled;

                                        case (0x0018): {
                                            if (SearchScreen.instance != null) {
                                                // Results are dropped when no search screen instance
                                                // exists.
                                                SearchScreen.instance.setResults(((SearchResultsPacket) resp).items);
                                            }
                                        }
                                        break handled;

                                        case (0x0015): {
                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            SearchFormPacket data = ((SearchFormPacket) resp);

                                            FenmeTorMidlet.getInstance().showScreen(new SearchScreen(displayable, data.flags, data.first, data.label, data.hint, data.count, data.detail, data.caption, data.itemBytes, data.kind, data.extraBytes, data.nameTable, data.columns, data.timeout, data.width, data.height), "1");
                                        }
                                        break handled;

                                        case (0x000F): {
                                            StartState t = FenmeTorMidlet.getInstance().getStartState();
                                            t.processEvents(((ResourcesPacket) resp).records);
                                        }
                                        break handled;

                                        // Ping. Stamping lastSentTime keeps isRecentlyActive true
                                        // for timeoutMillis. Pings are excluded from hideProgress
                                        // and updateBacklightIfBusy.
                                        case (0xFFF):

                                            lastSentTime = System.currentTimeMillis();

                                            sendPing();

                                            break handled;

                                        case (0x003C): {
                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            // The cast relies on screens of type 17 being
                                            // ServerMenuState.
                                            if (displayable.getType() == 17) {
                                                ((ServerMenuState) displayable).setItems(((RowUpdatePacket) resp).getEntries());
                                            }

                                            // A sound type equal to TYPE_DEFAULT calls
                                            // Throttle.throttle after the items are updated.
                                            if (((RowUpdatePacket) resp).getSound() == RowUpdatePacket.TYPE_DEFAULT) {
                                                Throttle.throttle();
                                            }
                                        }
                                        break handled;

                                        case (0x0020): {
                                            StatePacket pkt = (StatePacket) resp;

                                            ScreenState screen = pkt.toScreen();

                                            boolean replace = true;

                                            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            // A modal screen does not replace a modal screen while
                                            // the order controller's status is 6. The
                                            // acknowledgement and the sound handling below still
                                            // run in that case.
                                            if (screen instanceof ModalState && displayable instanceof ModalState && OrderController.getInstance().status == 6) {
                                                replace = false;
                                            }

                                            if (replace) {
                                                FenmeTorMidlet.getInstance().setCurrentState(screen);

                                                if (pkt.hasMessage()) {
                                                    FenmeTorMidlet.showTimedAlert(ResourceStore.getString((short) 0xA4), pkt.getMessage(), 5000);
                                                }
                                            }

                                            if (pkt.getAckId() > 0) {
                                                dispatch(new StateAck(pkt.getAckId()));
                                            }

                                            // TYPE_DEFAULT throttles and leaves through break
                                            // handled. Any other subtype is passed to
                                            // SoundPlayer.play.
                                            if (pkt.getSubType() == RowUpdatePacket.TYPE_DEFAULT) {
                                                Throttle.throttle();
                                                break handled;
                                            }

                                            SoundPlayer.play(pkt.getSubType());
                                        }
                                        break handled;

                                        case (0x0046): {
                                            OrderStore.getInstance().markReceived(((JournalAckPacket) resp).getStatus());
                                        }
                                        break handled;

                                        case (0x0049): {
                                            OrderCommandPacket res = (OrderCommandPacket) resp;

                                            OrderController.getInstance().onCommand(res.getKind(), res.getValue());
                                        }
                                        break handled;

                                        case (0x003E): {
                                            PhraseScreen.setItems(((PhrasesPacket) resp).getItems());
                                        }
                                        break handled;

                                        // A screen other than type 2 is first replaced by a new
                                        // StartState, so the cast below holds only if type-2
                                        // screens are StartState.
                                        case (0x004b): {

                                            ScreenState current = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

                                            if (current.getType() != 2) {
                                                current = new StartState();

                                                FenmeTorMidlet.getInstance().setCurrentState(current);
                                            }

                                            ConfirmDialog.show(current, ResourceStore.getString((short) 0xA1), ResourceStore.getString((short) 0xA2), (StartState) current, StartState.messageType);
                                        }
                                        break handled;

                                        case (0x004c): {

                                            String link = ((UpdateLinkPacket) resp).getLink();

                                            // On success the worker pauses and the application
                                            // exits. If platformRequest or either later call
                                            // throws an Exception, the error is logged with the
                                            // link, and routing continues.
                                            try {
                                                ((MIDlet) FenmeTorMidlet.getInstance()).platformRequest(link);

                                                pauseWorker();
                                                FenmeTorMidlet.exitApp();
                                            } catch (Exception exc) {
                                                ErrorLog.reportError(ResourceStore.getString((short) 0xA0) + ':' + '\n' + link, exc);
                                            }
                                        }
                                        break handled;

                                        case (0x0042): {
                                            NoticePacket pp = (NoticePacket) resp;
                                            FenmeTorMidlet.getInstance().notifyState(pp.kind, pp.getText(), pp.items);
                                        }
                                        break handled;

                                        default:

                                            // Unknown commands show a warning and queue a type-2
                                            // diagnostic report, both built from the same resource
                                            // string with the command number filled in.
                                            FenmeTorMidlet.getInstance().showWarning(TextUtil.fillPlaceholder(ResourceStore.getString((short) 0xA3), "" + resp.getCommand()));

                                            ActionDispatcher.enqueueDirect(new DiagnosticReport((byte) 2, TextUtil.fillPlaceholder(ResourceStore.getString((short) 0xA3), "" + resp.getCommand())));

                                            break handled;

                                    } // END SWITCH

                                } finally {
                                    // Runs on every exit from the switch, including an exception.
                                    // Non-ping packets hide the progress indicator, and an
                                    // IncomingPacket with a nonzero subtype plays that subtype.
                                    if (resp != null && resp.getCommand() != 0xFFF) {
                                        CommandManager.hideProgress();
                                    }
                                    if (resp != null && resp instanceof IncomingPacket
                                            && ((IncomingPacket) resp).getSubType() != 0) {
                                        SoundPlayer.play(((IncomingPacket) resp).getSubType());
                                    }
                                }
                                continue;
                            }
                            // 0x0042 notices are excluded from the backlight update as well.
                            if (resp != null && resp.getCommand() != 0xFFF && resp.getCommand() != 0x0042) {
                                FenmeTorMidlet.getInstance().updateBacklightIfBusy();
                            }
                        } catch (TerminalException ex) {
                            TerminalException.handle(ex);
                            if (ex.isReportable()) throw ex;
                        }
                    } // END IF GROUPED
                }

                synchronized (queueLock) {
                    // i-- offsets the shift after removeElementAt, so the element moved into slot
                    // i is checked next. With [doneA, doneB, live], both done tasks are removed
                    // and live remains.
                    for (int i = 0; i < processed.size(); i++) {
                        if (((RequestTask) processed.elementAt(i)).isDone() == true) {
                            processed.removeElementAt(i--);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception that reaches here, including a rethrown reportable
                // TerminalException, is dropped, and the loop carries on. Only the case of a
                // missing connection is reported, with code 215.
                if (connection == null) {
                    TerminalException.handle(new TerminalException(215, 0, false));
                }
            }
        }
    }

    /**
     * Splits setting 3 on commas and returns the first entry as split produced it. It returns null
     * when split gives null or an empty array.
     */
    public static final String getFirstServer() {
        synchronized (instance) {
            String servers[] = TextUtil.split(Settings.getInstance().getString(3), ',');

            if (servers == null || servers.length == 0) return null;

            return servers[0];
        }
    }

    // Moves the first entry of the comma-separated list to the end.
    public static final void rotateServers() {
        synchronized (instance) {
            String servers[] = TextUtil.split(Settings.getInstance().getString(3), ',');

            if (servers == null || servers.length < 2) return;

            String first = servers[0];

            for (int i = 1; i < servers.length; i++) {
                servers[i - 1] = servers[i];
            }

            // Only the entry moved to the end is trimmed; the others are stored back as split
            // returned them.
            servers[servers.length - 1] = first.trim();

            Settings.getInstance().putString(3, TextUtil.join(servers, ','));

            // Clearing lastAttempt lets the next connect try the new first server without the
            // 10-second wait.
            lastAttempt = 0;
        }
    }

    /**
     * Time of the last ping or successful keep-alive; 0 means none since the stamps were last
     * cleared.
     */
    private static long lastSentTime = 0;
    /**
     * Start of the idle window used while lastSentTime is 0. It stays 0 until isRecentlyActive
     * first runs after a clear.
     */
    private static long idleSince = 0;

    public static int timeoutMillis = 60000;

    /**
     * True within timeoutMillis of the last ping or keep-alive. If none was sent since the stamps
     * were cleared, it is true within timeoutMillis of the first call after the clear. Example:
     * with 60000, a first call at 1000 sets idleSince to 1000, so calls up to 60999 return true
     * and a call at 61000 returns false.
     */
    public static final boolean isRecentlyActive() {
        if (lastSentTime == 0 && idleSince == 0) {
            idleSince = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();

        return (lastSentTime == 0 && Math.abs(now - idleSince) < timeoutMillis)
                || Math.abs(now - lastSentTime) < timeoutMillis;
    }

    /**
     * Sends an empty DefaultPacket. Any exception is swallowed, and the dispatch result is not
     * used.
     */
    public static final void sendPing() {
        try {
            dispatch(new DefaultPacket());
        } catch (Exception ex) {
        }
    }

    /**
     * -1 means no acknowledgement is wanted. Exceptions from the send are swallowed.
     */
    public static final void sendMessageAck(int id) {
        if (id == -1) {
            return;
        }
        try {
            dispatch(new MessageAck(id));
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the current connection under the instance lock; any exception from onStop is ignored.
     */
    public static final void abort() {
        synchronized (instance) {
            try {
                if (connection != null) {
                    connection.onStop();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs only off screen type 2, with a connection that is not paused. It reconnects under the
     * same 10-second and connecting rules as connect, then sends client info. A failed send is
     * handled like any socket error (a new session); other exceptions are ignored. On any failure
     * lastSentTime is left unchanged.
     */
    public static final void sendKeepAlive() {
        synchronized (dispatchLock) {
            ScreenState displayable = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();

            if (displayable != null
                    && displayable.getType() != 2
                    && connection != null
                    && isPaused() == false) {
                try {

                    String server = getFirstServer();

                    // dispatchLock is already held and is reentrant, so this nested block is
                    // entered at once.
                    synchronized (dispatchLock) {
                        if (Math.abs(System.currentTimeMillis() - lastAttempt) >= 10000 && !connecting) {
                            try {
                                connecting = true;

                                lastSentTime = 0;
                                idleSince = 0;

                                if (connection == null) {
                                    connection = SocketClient.getInstance();
                                }

                                // Unlike connect, this path calls connect rather than connectAsync
                                // before the keep-alive is sent.
                                if (connection.isFinished()) {
                                    ((SocketClient) connection).connect(server);
                                    gateMain(1);
                                }
                            } finally {
                                lastAttempt = System.currentTimeMillis();
                                connecting = false;
                            }
                        }
                    }

                    // Carries settings 1 and 2, the value from getState, and the order
                    // controller's status and order id. lastSentTime is stamped only if this call
                    // returns without throwing.
                    dispatch(new KeepAlivePacket(
                            Settings.getInstance().getString(1),
                            Settings.getInstance().getString(2),
                            RequestQueue.getState(),
                            OrderController.getInstance().getStatus(),
                            OrderController.getInstance().getOrderId()));

                    lastSentTime = System.currentTimeMillis();

                } catch (TerminalException e) {
                    TerminalException.handle(e);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Both arguments are ignored; the packet is always an ActionRequest with type 30 and value 0.
     */
    public static final void sendHeartbeat(byte type, int a) {
        synchronized (dispatchLock) {
            try {
                dispatch(new ActionRequest((byte) 30, 0));
            } catch (TerminalException ex) {
                TerminalException.handle(ex);
            }
        }
    }

    /**
     * showWaiting runs only when the dispatch did not throw.
     */
    public static final void sendLogoff(int m) {
        try {
            dispatch(new ModeRecord((byte) 55, m));

            CommandManager.showWaiting();
        } catch (TerminalException ex) {
            // On failure the notice is shown first, and then the exception is handled.
            FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short) 0x128));
            TerminalException.handle(ex);
        }
    }

    /**
     * slow false sends the packet through enqueueDirect, and true through enqueueSafe.
     */
    public static final void sendList(int type, Vector items, boolean slow) {
        FormValuesPacket pkt = new FormValuesPacket(type, items);

        if (slow == false) {
            ActionDispatcher.enqueueDirect(pkt);
        } else {
            ActionDispatcher.enqueueSafe(pkt);
        }
    }

    /**
     * A TerminalException is swallowed, and the false result for a missing connection is not used
     * either.
     */
    public static final void sendDisconnect(int id) {
        try {
            dispatch(new IntRecord(id));
        } catch (TerminalException ex) {
        }
    }

}
