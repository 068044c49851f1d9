/*
 * Callback interface that receives a numeric command identifier through onCommand.
 */
package FenmeTor;

public interface CommandHandler {
    void onCommand(int commandId);
}
