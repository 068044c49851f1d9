package unnamed;

import FenmeTor.FenmeTorMidlet;

import org.junit.Test;

/** An update link from the server (packet 76) goes to the phone and the program exits. */
public class UpdateLinkTest {

    @Test
    public void opensTheLinkAndExits() throws Exception {
        final StringBuffer logged = new StringBuffer();
        org.microemu.log.Logger.addAppender(new org.microemu.log.LoggerAppender() {
            public void append(org.microemu.log.LoggingEvent event) {
                synchronized (logged) {
                    logged.append(event.getMessage()).append('\n');
                }
            }
        });
        StandIn server = new StandIn("on login\n send 1\n wait 1000\n send 76\n  field 0 str http://127.0.0.1/fenmetor/update.jad\n").start();
        try {
            ServerFormTest.logOn(server);
            final FenmeTorMidlet midlet = FenmeTorMidlet.getInstance();
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    synchronized (logged) {
                        return logged.indexOf("MIDlet requests that the device handle the following URL: http://127.0.0.1/fenmetor/update.jad") >= 0;
                    }
                }
            });
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return org.microemu.MIDletBridge.getCurrentMIDlet() != midlet;
                }
            });
        } finally {
            server.stop();
        }
    }
}
