// Part of the GPS receiver stand-ins (comm: and btspp:), which MicroEmulator lacks: the NMEA text they give the terminal.
package org.microemu.cldc.comm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the NMEA sentences come from: the system property gps.nmea, else stubs/gps/drive.nmea (relative to the working directory).
 * <ul>
 * <li>tcp:PORT or tcp:HOST:PORT: the bytes a local TCP server sends, as they come; the stream ends
 * when the server closes, and opening fails while nothing listens (a receiver switched off).</li>
 * <li>anything else is a file, replayed line by line for ever: a pause of gps.interval ms (default
 * 1000) before each line that starts like the file's first line (one fix a second), then from the
 * top again.</li>
 * </ul>
 */
public final class NmeaSource {

    public static InputStream open(String url) throws IOException {
        String source = System.getProperty("gps.nmea");
        if (source == null || source.length() == 0) {
            source = "stubs/gps/drive.nmea";
        }
        InputStream in;
        try {
            if (source.startsWith("tcp:")) {
                String address = source.substring(4);
                int colon = address.lastIndexOf(':');
                String host = colon < 0 ? "127.0.0.1" : address.substring(0, colon);
                in = new Socket(host, Integer.parseInt(address.substring(colon + 1))).getInputStream();
            } else {
                in = new Replay(source, Long.getLong("gps.interval", 1000L).longValue());
            }
        } catch (IOException e) {
            System.out.println("GPS stand-in: " + url + " cannot read " + source + ": " + e);
            throw e;
        }
        System.out.println("GPS stand-in: " + url + " <- " + source);
        return in;
    }

    /** A file's lines, paced and looped; it never ends until closed. */
    private static final class Replay extends InputStream {
        private final List<byte[]> lines = new ArrayList<byte[]>();
        private final String leader;
        private final long interval;
        private int line = -1;
        private byte[] current = new byte[0];
        private int pos;
        private volatile boolean closed;

        Replay(String file, long interval) throws IOException {
            this.interval = interval;
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "US-ASCII"));
            try {
                for (String s; (s = in.readLine()) != null;) {
                    if (s.trim().length() > 0) {
                        lines.add((s.trim() + "\r\n").getBytes("US-ASCII"));
                    }
                }
            } finally {
                in.close();
            }
            if (lines.isEmpty()) {
                throw new IOException("no NMEA lines in " + file);
            }
            String first = new String(lines.get(0), "US-ASCII");
            leader = first.indexOf(',') > 0 ? first.substring(0, first.indexOf(',') + 1) : first;
        }

        public int read() throws IOException {
            while (pos >= current.length) {
                if (closed) {
                    return -1;
                }
                line = (line + 1) % lines.size();
                current = lines.get(line);
                pos = 0;
                if (new String(current, "US-ASCII").startsWith(leader)) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    }
                }
            }
            return closed ? -1 : current[pos++] & 0xff;
        }

        public void close() {
            closed = true;
        }
    }
}
