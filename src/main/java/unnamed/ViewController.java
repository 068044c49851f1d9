package unnamed;

public final class ViewController {
    private ScreenBase track;
    private ScreenStack map;

    public final synchronized ScreenBase getTrack() {
        return this.track;
    }

    /**
     * Screens are notified first. onResume is called outside the lock.
     */
    public final void stopTrack() {
        this.map.notifyScreens();
        Screen current = null;
        synchronized (this) {
            if (this.track != null) {
                ScreenBase base;
                current = (base = this.track).currentScreen;
            }
        }

        if (current != null) {
            current.onResume();
        }

    }

    public final synchronized void setMap(ScreenStack map) {
        this.map = map;
    }

    /**
     * A null track raises message 173, and a missing map raises 174 filled with the track type.
     * The new track is paused before the switch. The previous track is hidden only if it differs.
     * onEnter and goToRoot run even if onHide throws. Screens are cleared last.
     */
    public final void setTrack(ScreenBase track) {
        try {
            if (track == null) {
                throw new ViewException(ResourceStore.getString((short) 173));
            } else if (this.map == null) {
                throw new ViewException(TextUtil.fillPlaceholder(ResourceStore.getString((short) 174), String.valueOf(track.getType())));
            } else {
                Ticker.stop();
                StartupTask.markStarted();
                track.onPause();
                ScreenBase previous;
                synchronized (this) {
                    previous = this.track;
                    this.track = track;
                }
                this.track.bluetoothLink = this;

                try {
                    if (previous != null && previous != this.track) {
                        previous.onHide();
                    }
                } finally {
                    this.track.onEnter(previous);
                    this.track.goToRoot();
                }

                this.map.clearScreens();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws message 175 when no track is set.
     */
    public final void reload() {
        try {
            if (this.track == null) {
                throw new ViewException(ResourceStore.getString((short) 175));
            } else {
                this.track.refresh();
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
