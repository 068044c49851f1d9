package unnamed;

/**
 * A list entry shown as a check item: its code, text and whether it is checked.
 */
public final class FlaggedEntry extends IndexedEntry {
    public boolean selected;

    public FlaggedEntry(int code, String text, boolean selected) {
        super(code, text, 0, 0, 0, "");
        this.selected = selected;
    }
}
