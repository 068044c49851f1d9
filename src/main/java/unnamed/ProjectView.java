package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Request of type 17. Its root screen is a PagedListForm built from the view settings given to the
 * constructor.
 */
public final class ProjectView extends AbstractRequest {
    public boolean enabled;
    private short scale;
    private int originX;
    private short tileSize;
    private int zoomLevel;
    private boolean showGrid;
    private boolean showLabels;
    private byte colorMode;
    private boolean readOnly;

    public ProjectView(short scale, int originX, short tileSize, int zoomLevel, boolean showGrid, boolean showLabels, byte colorMode, boolean readOnly) {
        super((byte) 17);
        this.scale = scale;
        this.originX = originX;
        this.tileSize = tileSize;
        this.zoomLevel = zoomLevel;
        this.showGrid = showGrid;
        this.showLabels = showLabels;
        this.colorMode = colorMode;
        this.readOnly = readOnly;
    }

    final void onRetry(int value) {
        RequestQueue.sendLogoff(value);
    }

    final String pushInitialScreen() {
        return ResourceStore.getString((short) 204);
    }

    /**
     * The form is built once, and is editable unless readOnly. The constructor values count only
     * at that first build. The list's separator flag is copied from enabled on every call.
     */
    public final Screen getRootScreen() {
        if (this.handler == null) {
            this.handler = new PagedListForm(this, !this.readOnly, 0, this.text,
                    null, null, (byte) 0, null,
                    null, -1, 0, this.scale, this.originX, this.tileSize, this.zoomLevel, this.showGrid, this.showLabels, this.colorMode);
        }

        ((BaseScreen) this.handler).textList.groupSeparators = this.enabled;
        return this.handler;
    }

    /**
     * The scroll position is applied last, after setup, and only when non-zero. The entries are
     * set before the new title is stored.
     */
    public final void loadProject(String title, Vector items, int scrollPosition, Vector updates, byte mode, Vector extras, Hashtable options, String label, Vector entries, int kind, int timeoutSeconds) {
        ((ExecutionScreen) this.getRootScreen()).setEntries(entries);
        this.text = title;
        PagedListForm form = (PagedListForm) this.getRootScreen();
        ((ExecutionScreen) form).setItems(items);
        ((ExecutionScreen) form).showError(title);
        form.timeoutSeconds = timeoutSeconds;
        form.kind2 = kind;
        form.setup(updates, mode, extras, options, false);
        if (scrollPosition != 0) {
            ((ExecutionScreen) form).setScrollPosition(scrollPosition);
        }

    }

    public final void onEnter(ScreenState previous) {
        super.onEnter(previous);
    }

    /**
     * Updates that arrive before the form exists are dropped.
     */
    public final void setItems(Vector items) {
        if (this.handler != null) {
            ((PagedListForm) this.handler).applyUpdates(items);
        }

    }

}
