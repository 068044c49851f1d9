package unnamed;

import java.util.Vector;

public final class OrderState extends ScreenState {
    private byte mode;

    /**
     * Resets the shared controller first, so anything not set below starts from the reset state,
     * then copies the schedule fields into it.
     */
    public OrderState(ScheduleInfo scheduleInfo) {
        this.type = 6;
        GameController.getInstance().reset();
        GameController.getInstance().setOrderId(scheduleInfo.getCount());
        GameController.getInstance().setStartTime(scheduleInfo.getTimestamp());
        GameController.getInstance().setNote(scheduleInfo.getTitle());
        GameController.getInstance().setLimit(scheduleInfo.getLatitude());
        GameController.getInstance().setMinimum(scheduleInfo.getLongitude());
        GameController.getInstance().setFee(scheduleInfo.getMaxLevel());
        if (scheduleInfo.isLoaded()) {
            // The surcharge is set only when the schedule has one, with id -1 and kind 3.
            GameController.getInstance().setSurcharge(new RateAdjustment(-1, scheduleInfo.getDescription(), (byte) 3, scheduleInfo.getKind(), scheduleInfo.getRatio(), true));
        }
        GameController.getInstance().setDelayMinutes(scheduleInfo.getZeroOffset());
        Vector entries = scheduleInfo.getEntries();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                GameController.getInstance().addExtra((Numeric) entries.elementAt(i));
            }
        }
        GameController.getInstance().setZone(scheduleInfo.getStartPoint());
        GameController.getInstance().setTariff(scheduleInfo.getEndPoint());
        GameController.getInstance().setPlan(scheduleInfo.getSubRecord());
        GameController.getInstance().setTimeMinutes(scheduleInfo.getMinLevel());
        GameController.getInstance().setThreshold(scheduleInfo.getDistance());
        GameController.getInstance().setFreeMode(scheduleInfo.isEnabled());
        GameController.getInstance().setRounded(scheduleInfo.isActive());
        GameController.getInstance().setLoyalty(scheduleInfo.isClosed());
        // setThreshold is called a second time with the same getDistance value.
        GameController.getInstance().setThreshold(scheduleInfo.getDistance());
        GameController.getInstance().setAlert(scheduleInfo.isHidden());
        if (scheduleInfo.isDirty()) {
            // The flag passed is true exactly when the sequence is 0.
            GameController.getInstance().setNote(scheduleInfo.getNote(), scheduleInfo.getTag(), scheduleInfo.getWeight(), scheduleInfo.getSequence() == 0, scheduleInfo.getSequence());
        }
        GameController.getInstance().address = scheduleInfo.shortName;
        this.mode = scheduleInfo.getMode();
    }

    protected final void build() {
        GameController.getInstance().reset();
    }

    protected final void onHide() {
        // The controller is refreshed and its status reset to 0 before the base hide runs.
        GameController.getInstance().refresh();
        GameController.getInstance().resetStatus((byte) 0);
        super.onHide();
    }

    public final Screen getRootScreen() {
        // Built once on first request and reused afterwards.
        if (this.rootScreen == null) {
            this.rootScreen = GameController.getInstance().startMode(this);
        }
        return this.rootScreen;
    }

    public final Screen getDefaultScreen() {
        Screen currentScreen = GameController.getInstance().getCurrentScreen();
        // Falls back to the root screen when the controller has no current screen.
        return currentScreen == null ? getRootScreen() : currentScreen;
    }

    public final byte getStartMode() {
        return this.mode;
    }

    /**
     * A null or empty list means no restriction. Otherwise the controller's status must equal one
     * of the listed bytes.
     */
    final boolean canShow(Vector vector) {
        if (vector == null || vector.size() == 0) {
            return true;
        }
        for (int i = 0; i < vector.size(); i++) {
            if (GameController.getInstance().getStatus() == ((Byte) vector.elementAt(i)).byteValue()) {
                return true;
            }
        }
        return false;
    }
}
