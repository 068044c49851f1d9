package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.MeterScreen;
import FenmeTor.Settings;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 2: the taximeter of stubs/scenarios/order.txt runs the trip from the GPS receiver stand-in
 * (Bluetooth link, setting 67 on, sentences from a local TCP port): the ride moves the distance
 * fare, standing still moves the time fare, and the idle minutes of the offer are the waiting fare.
 */
public class MeterTripTest {

    static MeterScreen meter() {
        return MenuCanvas.current instanceof MeterScreen ? (MeterScreen) MenuCanvas.current : null;
    }

    @Test
    public void metersTheTripFromGpsFixes() throws Exception {
        StandIn.Gps gps = new StandIn.Gps();
        System.setProperty("gps.nmea", "tcp:127.0.0.1:" + gps.server.getLocalPort());
        StandIn server = new StandIn(OrderStagesTest.offer() + " wait 1000\n" + OrderStagesTest.stage(3)
                + " wait 500\n send 51\n  field 252 long now\n wait 500\n" + OrderStagesTest.stage(4)).start();
        try {
            Emulator.start();
            Settings.getInstance().putInt(67, 1);
            Settings.getInstance().putInt(68, 1);
            // speed is the average of the last two samples (setting 77 + 1)
            Settings.getInstance().putInt(77, 1);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return ConnectionState.isConnected() && RequestQueue.hasGpsFix();
                }
            }, 20000);
            OrderStagesTest.logOn(server);
            OrderStagesTest.waitScreen("Плата за ожидание - 70");
            Emulator.pressAction(Canvas.FIRE);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return meter() != null;
                }
            });
            OrderStagesTest.waitStatus(4);
            // A GPS fix is present: the meter starts by distance. 0.45 km north in 7 s (231 km/h);
            // one minute of latitude is 6371.01 km x pi / 10800 = 1.853254 km.
            double start = gps.minutes;
            for (int i = 1; i <= 7; i++) {
                Thread.sleep(1000);
                gps.minutes = start + 0.45 / 1.853254 * i / 7;
            }
            Thread.sleep(4500);
            final MeterScreen meter = meter();
            // distance: 0.45 km billed as 1 whole km (rounded up) x 50 = 50; waiting: the offer's
            // 6 idle minutes x 10 = 60; no time yet. Meter 110 (over the minimum 100); the screen adds
            // the pickup waiting fee 70: 180.
            assertEquals(1, meter.getBilledDistanceUnits());
            assertEquals(50.0, meter.getDistanceFare(), 0.001);
            assertEquals(60.0, meter.getWaitFare(), 0.001);
            assertEquals(0.0, meter.getTimeFare(), 0.001);
            assertEquals(110.0, meter.getTotalFare(), 0.001);
            // standing still (speed under 5 km/h) for 10 s bills time: the first minute, rounded up, x 10
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return meter.getTimeFare() > 0 && meter.getTotalFare() > 110;
                }
            }, 20000);
            assertEquals(10.0, meter.getTimeFare(), 0.001);
            assertEquals(50.0, meter.getDistanceFare(), 0.001);
            assertEquals(120.0, meter.getTotalFare(), 0.001);
            // the driver's own waiting (the meter's menu, with the trip screen's 8 and -8): one
            // started minute more at 10
            OrderCloseTest.chooseFromMenu("Ожидание");
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return meter.getTotalFare() > 120;
                }
            });
            assertEquals(70.0, meter.getWaitFare(), 0.001);
            Emulator.press(-6);
            // the driver stops the meter (left soft key): the summary adds the offer's idle fare 60
            // and the pickup waiting fee 70 to the meter's 130
            Emulator.press(-6);
            OrderStagesTest.waitScreen("К оплате:\n260\n");
            assertEquals(6, OrderController.getInstance().getStatus());
        } catch (AssertionError e) {
            System.out.println(server.log());
            throw e;
        } finally {
            server.stop();
            gps.server.close();
        }
    }
}
