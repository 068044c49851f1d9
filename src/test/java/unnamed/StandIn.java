package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The dispatch server stand-in from stubs/, started as its README line says, on a free local port
 * with a scenario given as text; its log is kept for the tests to read. Gps is a GPS receiver for
 * the GPS stand-ins.
 */
final class StandIn {

    final int port;
    private final File scenario;
    private final StringBuffer log = new StringBuffer();
    private Process process;

    StandIn(String scenarioText) throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        scenario = File.createTempFile("scenario", ".txt");
        scenario.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(scenario), "UTF-8");
        w.write(scenarioText);
        w.close();
    }

    static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    StandIn start() throws Exception {
        process = new ProcessBuilder("java", "-cp", "target/classes", "dispatch.DispatchServer", String.valueOf(port), scenario.getPath())
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread reader = new Thread() {
            public void run() {
                try {
                    // a packet's lines come in one write: they join the log together, never in part
                    String line;
                    StringBuffer entry = new StringBuffer();
                    while ((line = out.readLine()) != null) {
                        entry.append(line).append('\n');
                        if (out.ready()) continue;
                        synchronized (log) {
                            log.append(entry);
                        }
                        entry.setLength(0);
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        waitForLog("listening");
        return this;
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    /** The packets of that command the terminal sent so far, one string each: its line and its fields' lines. */
    List<String> packets(String command) {
        List<String> r = new ArrayList<String>();
        for (String p : log().split("(?m)^(?=\\d\\d:)")) if (p.indexOf("<- cmd " + command + " ") > 0) r.add(p);
        return r;
    }

    /** Waits for the n-th (1-based) packet of that command the terminal sends, and returns it. */
    String received(int command, int n) throws Exception {
        waitForLog("<- cmd " + command + " ", n);
        return packets(String.valueOf(command)).get(n - 1);
    }

    /** Waits until the log holds the text count times. */
    void waitForLog(final String text, final int count) throws Exception {
        try {
            waitForLogOnce(text, count);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" x" + count + " in:\n" + log());
        }
    }

    private void waitForLogOnce(final String text, final int count) throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                String s = log();
                int n = 0;
                for (int i = s.indexOf(text); i >= 0; i = s.indexOf(text, i + 1)) n++;
                return n >= count;
            }
        }, 90000);
    }

    void waitForLog(String text) throws Exception {
        waitForLog(text, 1);
    }

    /**
     * A GPS receiver on a local TCP port (gps.nmea=tcp:PORT): one $GPRMC a second at the latitude
     * minutes past 55 degrees, plus step for each second the connection has run. A connection that
     * the terminal closes ends it.
     */
    static final class Gps extends Thread {
        final ServerSocket server = new ServerSocket(0);
        volatile double minutes = 45.0746;
        volatile double step;
        volatile Socket client;
        volatile int accepted;

        Gps() throws Exception {
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    client = server.accept();
                    accepted++;
                    OutputStream out = client.getOutputStream();
                    for (int i = 0; ; i++) {
                        String body = "GPRMC,1015" + (10 + i % 50) + ".00,A,55" + format(minutes + step * i) + ",N,03737.1054,E,0.0,0.0,171226,,,A";
                        int sum = 0;
                        for (int c = 0; c < body.length(); c++) sum ^= body.charAt(c);
                        out.write(("$" + body + "*" + Integer.toHexString(0x100 | sum).substring(1).toUpperCase() + "\r\n").getBytes("US-ASCII"));
                        out.flush();
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
            }
        }

        static String format(double m) {
            String s = String.valueOf(Math.round(m * 1000000) / 1000000.0);
            while (s.length() < 9) s += "0";
            return s.substring(0, 9);
        }

        void stopNow() throws Exception {
            server.close();
            if (client != null) client.close();
        }
    }
}
