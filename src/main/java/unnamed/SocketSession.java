package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * A released socket with its streams, kept by SocketClient until they are closed. Any part may be
 * null.
 */
final class SocketSession {
    private SocketConnection socket;
    private InputStream input;
    private OutputStream output;

    SocketSession(SocketConnection socket, InputStream input, OutputStream output) {
        this.socket = socket;
        this.input = input;
        this.output = output;
    }

    /**
     * Closes the input, the output and the socket. A part closed without error is dropped, so a
     * later call after a failure only retries what is left.
     */
    final void closeStreams() throws Exception {
        if (this.input != null) {
            this.input.close();
            this.input = null;
        }
        if (this.output != null) {
            this.output.close();
            this.output = null;
        }
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }

    /**
     * True when nothing is left to close.
     */
    final boolean isStale() {
        return this.socket == null && this.input == null && this.output == null;
    }
}
