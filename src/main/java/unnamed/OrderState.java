/*
 * Screen state of type 6 for an active order, filled from an OrderStatePacket. The constructor
 * resets the shared OrderController singleton and then copies the packet's values into it, so
 * nothing from the previous order remains once the new one is set; the mode byte is the only value
 * kept on this object. The screens also come from the controller: the root screen is made by
 * startMode, and the default screen is the controller's current screen when it has one. build and
 * onHide reset or refresh the controller, and canShow tests its status.
 */
package unnamed;

import java.util.Vector;

public final class OrderState extends ScreenState {
    private byte mode;

    public OrderState(OrderStatePacket scheduleInfo) {
        this.type = 6;
        OrderController.getInstance().reset();
        OrderController.getInstance().setOrderId(scheduleInfo.getCount());
        OrderController.getInstance().setStartTime(scheduleInfo.getTimestamp());
        OrderController.getInstance().setNote(scheduleInfo.getTitle());
        OrderController.getInstance().setLimit(scheduleInfo.getLatitude());
        OrderController.getInstance().setMinimum(scheduleInfo.getLongitude());
        OrderController.getInstance().setFee(scheduleInfo.getMaxLevel());
        // A RateAdjustment is built only when isLoaded is true; otherwise no surcharge is set
        // after the reset.
        if (scheduleInfo.isLoaded()) {
            OrderController.getInstance().setSurcharge(new RateAdjustment(-1, scheduleInfo.getDescription(), (byte) 3, scheduleInfo.getKind(), scheduleInfo.getRatio(), true));
        }
        OrderController.getInstance().setDelayMinutes(scheduleInfo.getZeroOffset());
        Vector entries = scheduleInfo.getEntries();
        // Extras are added in packet order, and a null list adds none.
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                OrderController.getInstance().addExtra((Numeric) entries.elementAt(i));
            }
        }
        OrderController.getInstance().setDelayTariff(scheduleInfo.getStartPoint());
        OrderController.getInstance().setTariff(scheduleInfo.getEndPoint());
        OrderController.getInstance().setPlan(scheduleInfo.getTariff());
        OrderController.getInstance().setTimeMinutes(scheduleInfo.getMinLevel());
        OrderController.getInstance().setThreshold(scheduleInfo.getDistance());
        OrderController.getInstance().setFreeMode(scheduleInfo.isEnabled());
        OrderController.getInstance().setFixedPrice(scheduleInfo.isActive());
        OrderController.getInstance().setLoyalty(scheduleInfo.isClosed());
        // setThreshold is called a second time with the same getDistance value.
        OrderController.getInstance().setThreshold(scheduleInfo.getDistance());
        OrderController.getInstance().setAlert(scheduleInfo.isHidden());
        // A prepayment is set only when isDirty is true. Its fourth argument is true exactly when
        // getSequence returns 0.
        if (scheduleInfo.isDirty()) {
            OrderController.getInstance().setPrepayment(scheduleInfo.getNote(), scheduleInfo.getTag(), scheduleInfo.getWeight(), scheduleInfo.getSequence() == 0, scheduleInfo.getSequence());
        }
        OrderController.getInstance().address = scheduleInfo.shortName;
        this.mode = scheduleInfo.getMode();
    }

    protected final void build() {
        OrderController.getInstance().reset();
    }

    /**
     * Refreshes the controller and sets its status to 0 before the base class hides the state.
     */
    protected final void onHide() {
        OrderController.getInstance().refresh();
        OrderController.getInstance().resetStatus((byte) 0);
        super.onHide();
    }

    /**
     * startMode runs only while rootScreen is null; after that, calls return the same screen.
     */
    public final Screen getRootScreen() {
        if (this.rootScreen == null) {
            this.rootScreen = OrderController.getInstance().startMode(this);
        }
        return this.rootScreen;
    }

    public final Screen getDefaultScreen() {
        Screen currentScreen = OrderController.getInstance().getCurrentScreen();
        return currentScreen == null ? getRootScreen() : currentScreen;
    }

    public final byte getStartMode() {
        return this.mode;
    }

    /**
     * A null or empty list means no restriction. Otherwise the controller's status must equal one
     * of the Byte values, and elements of any other type throw ClassCastException.
     */
    final boolean canShow(Vector vector) {
        if (vector == null || vector.size() == 0) {
            return true;
        }
        for (int i = 0; i < vector.size(); i++) {
            if (OrderController.getInstance().getStatus() == ((Byte) vector.elementAt(i)).byteValue()) {
                return true;
            }
        }
        return false;
    }
}
