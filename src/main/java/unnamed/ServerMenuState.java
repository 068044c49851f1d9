package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * State of type 17, a server menu or table. Its root screen is a PagedListForm built from the
 * command page settings given to the constructor.
 */
public final class ServerMenuState extends ServerState {
    public boolean enabled;
    private short firstPageId;
    private int firstPageParam;
    private short secondPageId;
    private int secondPageParam;
    private boolean lastFirst;
    private boolean allowBack;
    private byte refreshMode;
    private boolean readOnly;

    public ServerMenuState(short firstPageId, int firstPageParam, short secondPageId, int secondPageParam, boolean lastFirst, boolean allowBack, byte refreshMode, boolean readOnly) {
        super((byte) 17);
        this.firstPageId = firstPageId;
        this.firstPageParam = firstPageParam;
        this.secondPageId = secondPageId;
        this.secondPageParam = secondPageParam;
        this.lastFirst = lastFirst;
        this.allowBack = allowBack;
        this.refreshMode = refreshMode;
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
        if (this.root == null) {
            this.root = new PagedListForm(this, !this.readOnly, 0, this.text,
                    null, null, (byte) 0, null,
                    null, -1, 0, this.firstPageId, this.firstPageParam, this.secondPageId, this.secondPageParam, this.lastFirst, this.allowBack, this.refreshMode);
        }

        ((BaseScreen) this.root).textList.groupSeparators = this.enabled;
        return this.root;
    }

    /**
     * The scroll position is applied last, after setup, and only when non-zero. The entries are
     * set before the new title is stored.
     */
    public final void loadMenu(String title, Vector items, int scrollPosition, Vector updates, byte mode, Vector extras, Hashtable options, String label, Vector entries, int listId, int timeoutSeconds) {
        ((ExecutionScreen) this.getRootScreen()).setEntries(entries);
        this.text = title;
        PagedListForm form = (PagedListForm) this.getRootScreen();
        form.setItems(items);
        form.showError(title);
        form.timeoutSeconds = timeoutSeconds;
        form.listId = listId;
        form.setup(updates, mode, extras, options, false);
        if (scrollPosition != 0) {
            form.setScrollPosition(scrollPosition);
        }

    }

    public final void onEnter(ScreenState previous) {
        super.onEnter(previous);
    }

    /**
     * Updates that arrive before the form exists are dropped.
     */
    public final void setItems(Vector items) {
        if (this.root != null) {
            ((PagedListForm) this.root).applyUpdates(items);
        }

    }

}
