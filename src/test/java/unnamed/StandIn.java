package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;

/**
 * The dispatch server stand-in from stubs/, started as its README line says, on a free local port
 * with a scenario given as text; its log is kept for the tests to read.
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
}
