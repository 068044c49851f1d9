/*
 * Callback receiving titled messages, integer progress values and completion.
 */
package unnamed;

public interface StatusListener {
    void onMessage(String title, String message);

    void onProgress(int value);

    void onComplete();
}
