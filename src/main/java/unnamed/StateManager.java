package unnamed;

public final class StateManager {
    private ScreenState state;
    private ScreenStack screenStack;

    public final synchronized ScreenState getCurrentState() {
        return this.state;
    }

    /**
     * Screens are notified first. onResume is called outside the lock.
     */
    public final void resumeScreens() {
        this.screenStack.notifyScreens();
        Screen current = null;
        synchronized (this) {
            if (this.state != null) {
                current = this.state.currentScreen;
            }
        }

        if (current != null) {
            current.onResume();
        }

    }

    public final synchronized void setScreenStack(ScreenStack screenStack) {
        this.screenStack = screenStack;
    }

    /**
     * A null state raises message 173, and a missing screen stack raises 174 filled with the state type.
     * The new state is paused before the switch. The previous state is hidden only if it differs.
     * onEnter and goToRoot run even if onHide throws. Screens are cleared last.
     */
    public final void setCurrentState(ScreenState state) {
        try {
            if (state == null) {
                throw new StateException(ResourceStore.getString((short) 173));
            } else if (this.screenStack == null) {
                throw new StateException(TextUtil.fillPlaceholder(ResourceStore.getString((short) 174), String.valueOf(state.getType())));
            } else {
                Ticker.stop();
                StartupTask.markStarted();
                state.onPause();
                ScreenState previous;
                synchronized (this) {
                    previous = this.state;
                    this.state = state;
                }
                this.state.stateManager = this;

                try {
                    if (previous != null && previous != this.state) {
                        previous.onHide();
                    }
                } finally {
                    this.state.onEnter(previous);
                    this.state.goToRoot();
                }

                this.screenStack.clearScreens();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws message 175 when no state is set.
     */
    public final void reload() {
        try {
            if (this.state == null) {
                throw new StateException(ResourceStore.getString((short) 175));
            } else {
                this.state.refresh();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
