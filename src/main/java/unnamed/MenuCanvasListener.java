package unnamed;

/**
 * Told by a list canvas when fire is pressed with no centre command, and when the selection
 * changes.
 */
public interface MenuCanvasListener {

    void onActivate();

    void onSelectionChanged(MenuCanvas canvas);
}
