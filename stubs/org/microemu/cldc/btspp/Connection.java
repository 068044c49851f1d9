// Stand-in for a Bluetooth GPS receiver ("btspp://ADDRESS:1;authenticate=false;encrypt=false"), which MicroEmulator
// lacks: its Connector loads org.microemu.cldc.btspp.Connection from the JVM class path and calls open(url).
// Any address connects; the link gives NMEA sentences from NmeaSource (a file replayed once a second, or a local TCP port).
package org.microemu.cldc.btspp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import org.microemu.cldc.ClosedConnection;
import org.microemu.cldc.comm.NmeaSource;

public class Connection implements ClosedConnection, StreamConnection {

    protected InputStream in;

    public javax.microedition.io.Connection open(String url) throws IOException {
        Connection link = new Connection();
        link.in = NmeaSource.open(url);
        return link;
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
