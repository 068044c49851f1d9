package unnamed;

/**
 * Answer of a ConfirmDialog: result 0 means accepted.
 */
public interface DialogListener {

    void onDialogResult(int id, byte result);
}
