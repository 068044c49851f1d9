package unnamed;

public final class StringTask extends Task {
    String text;

    public StringTask(String text) {
        this.text = text;
    }

    /**
     * The PhoneDialer work runs on a new thread, so run returns at once.
     */
    public final void run() {
        new Thread(new PhoneDialer(this)).start();
    }
}
