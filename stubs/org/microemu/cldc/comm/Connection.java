// Stand-in for a GPS receiver on a serial port ("comm:com7;baudrate=9600"), which MicroEmulator lacks:
// its Connector loads org.microemu.cldc.comm.Connection from the JVM class path and calls open(url).
// The port gives NMEA sentences from NmeaSource (a file replayed once a second for ever, or a local TCP port).
package org.microemu.cldc.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, CommConnection {

    private int baudRate = 9600;
    private InputStream in;

    public javax.microedition.io.Connection open(String url) throws IOException {
        Connection port = new Connection();
        int at = url.indexOf("baudrate=");
        if (at >= 0) {
            int end = url.indexOf(';', at);
            port.baudRate = Integer.parseInt(url.substring(at + 9, end < 0 ? url.length() : end));
        }
        port.in = NmeaSource.open(url);
        return port;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int setBaudRate(int baudrate) {
        int old = baudRate;
        baudRate = baudrate;
        return old;
    }

    public InputStream openInputStream() {
        return in;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(in);
    }

    /** What the terminal writes to the receiver is dropped. */
    public OutputStream openOutputStream() {
        return new ByteArrayOutputStream();
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
