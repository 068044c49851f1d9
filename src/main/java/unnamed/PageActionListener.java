package unnamed;

/**
 * Answer of a ConfirmDialog: result 0 means accepted.
 */
public interface PageActionListener {

    void onDialogResult(int id, byte result);
}
