/*
 * Hands itself to a PhoneDialer on a new thread, so run returns before dialing is done.
 */
package unnamed;

public final class DialTask extends Task {
    String number;

    public DialTask(String number) {
        this.number = number;
    }

    public final void run() {
        new Thread(new PhoneDialer(this)).start();
    }
}
