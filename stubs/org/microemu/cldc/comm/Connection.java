// Stand-in for a GPS receiver on a serial port ("comm:com7;baudrate=9600"), which MicroEmulator lacks:
// its Connector loads org.microemu.cldc.comm.Connection from the JVM class path and calls open(url).
// The port gives NMEA sentences from NmeaSource (a file replayed once a second for ever, or a local TCP port).
package org.microemu.cldc.comm;

import java.io.IOException;

import javax.microedition.io.CommConnection;

/** The Bluetooth stand-in's stream, with a baud rate. */
public class Connection extends org.microemu.cldc.btspp.Connection implements CommConnection {

    private int baudRate = 9600;

    public javax.microedition.io.Connection open(String url) throws IOException {
        Connection port = new Connection();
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
}
