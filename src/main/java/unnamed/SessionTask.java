package unnamed;

import FenmeTor.FenmeTorMidlet;
import FenmeTor.TerminalException;

/**
 * The log-on. Connects to the given server (the first entry of setting 3), sends the login packet
 * (command 0, with the order journal) and waits for the answer: command 1 (ProfileData) on
 * success, command 2 when the server refuses (raised as 64, a retry on the same server). Each second it retries the connection and moves the
 * progress bar of the start state's connecting canvas; Back there stops it. A failed connection
 * (118), no connection after TIMEOUT seconds (100) or no answer within TIMEOUT seconds (113) is
 * answered by TerminalException.handle with a new session on the reserve server.
 */
final class SessionTask extends RequestTask implements ErrorListener {
    /** Seconds to wait for the connection, and again for the answer to the login packet. */
    private static final int TIMEOUT = 30;

    private String login;
    private String password;
    private String server;
    private volatile boolean sent = false;
    private volatile boolean done = false;
    private int ticks = 0;

    /**
     * A blank login or password is refused with 214, shown as a message; it is not reportable, so
     * no new session is started for it.
     */
    SessionTask(StartState screen, String login, String password, String server) throws TerminalException {
        super(true, screen.getIndicator());
        if (TextUtil.isBlank(login) || TextUtil.isBlank(password)) {
            TerminalException ex = new TerminalException(214, 0);
            ex.clearReportable(false);
            throw ex;
        }
        this.login = login;
        this.password = password;
        this.server = server;
        // RequestQueue.connect works only in the start state, so a new session after an error in
        // a server state brings its start state forward.
        if (FenmeTorMidlet.getInstance().getStateManager().getCurrentState() != screen) {
            FenmeTorMidlet.getInstance().setCurrentState(screen);
        }
    }

    /**
     * Runs on the queue's worker: starts connecting.
     */
    public final void execute() throws TerminalException {
        RequestQueue.connect(this.server, this);
    }

    /**
     * Takes the answer to the login packet; every other packet goes on to the queue's switch.
     */
    public final boolean handle(Packet packet) throws TerminalException {
        if (this.done || !this.sent || packet == null) {
            return false;
        }
        switch (packet.getCommand()) {
            case 1:
                // A live session lifts the pause left by an earlier error, so keep-alive runs
                // again.
                this.done = true;
                RequestQueue.setPaused(false);
                FenmeTorMidlet.applyConfig((ProfileData) packet);
                ActionDispatcher.enqueueDirect(new DefaultPacket((byte) 5));
                return true;
            case 2:
                this.done = true;
                throw new TerminalException(64, 0);
        }
        return false;
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * Half the bar for connecting, half for the answer.
     */
    public final int getProgress() {
        if (this.done) {
            return 100;
        }
        return (this.sent ? 50 : 0) + Math.min(this.ticks, TIMEOUT) * 50 / TIMEOUT;
    }

    /**
     * The per-second tick. Until the link is up it asks for a connection again
     * (RequestQueue.connect keeps its 10-second limit); once it is up it sends the login packet.
     */
    public final synchronized void run() {
        if (this.done) {
            return;
        }
        try {
            this.ticks++;
            ServerConnection connection = RequestQueue.getConnection();
            if (!this.sent) {
                if (connection == null || connection.isFinished()) {
                    if (this.ticks > TIMEOUT) {
                        this.done = true;
                        throw new TerminalException(100, 0);
                    }
                    RequestQueue.connect(this.server, this);
                } else {
                    // Marked first: the answer may reach handle before dispatch returns.
                    this.sent = true;
                    this.ticks = 0;
                    RequestQueue.dispatch(new LoginPacket(this.login, this.password, RequestQueue.getState(), OrderStore.getInstance()));
                }
            } else if (this.ticks > TIMEOUT) {
                this.done = true;
                throw new TerminalException(113, 0);
            }
            super.run();
        } catch (TerminalException ex) {
            this.done = true;
            TerminalException.handle(ex);
        }
    }

    /**
     * Back on the connecting canvas: stops the queue, ends the session and shows the current
     * state's screen again.
     */
    public final void onProgress(int percent) {
        if (percent == 2) {
            this.done = true;
            RequestQueue.pauseWorker();
            FenmeTorMidlet.getInstance().getStateManager().reload();
        }
    }

    /**
     * Connection failures reported by the socket opener. A refused permission (218) is shown as
     * it is; any other failure is raised as 118 with the socket code as subcode ("#118.220"), so
     * the next session tries the reserve server.
     */
    public final void onError(TerminalException ex) {
        this.done = true;
        if (ex.getCode() == 218) {
            TerminalException.handle(ex);
        } else {
            TerminalException.handle(new TerminalException(118, ex.getCode()));
        }
    }
}
