package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import FenmeTor.MeterScreen;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The fare rules the order jobs rest on: waiting and idle prices, rounding, extras, the meter. */
public class FareRulesTest {

    @Test
    public void waitingAndIdlePriceCurves() {
        // order.txt's pickup waiting: 5 free minutes, then 10 a minute, minutes rounded up
        RateCurve waiting = new RateCurve(5, 0, 10, 1, (byte) 1, 1, (byte) 0, 1);
        assertEquals(0, waiting.valueAt(0), 0.001);
        assertEquals(0, waiting.valueAt(5), 0.001);        // the free part
        assertEquals(70, waiting.valueAt(12), 0.001);      // 7 paid minutes
        assertEquals(80, waiting.valueAt(12.2), 0.001);    // a started minute counts whole
        // a start price for the first 10 minutes, then 15 per 5 minutes
        RateCurve idle = new RateCurve(10, 100, 15, 5, (byte) 1, 1, (byte) 0, 1);
        assertEquals(100, idle.valueAt(3), 0.001);
        assertEquals(130, idle.valueAt(20), 0.001);
    }

    @Test
    public void roundingModesAndSteps() {
        assertEquals(162, Numeric.roundTo(162.5, 1, 0), 0.001);   // half-even
        assertEquals(164, Numeric.roundTo(163.5, 1, 0), 0.001);
        assertEquals(162, Numeric.roundTo(162.9, 1, 2), 0.001);   // down
        assertEquals(1.0, Numeric.roundTo(0.95, 0.1, 1), 0.001);  // billed km rounded up to 0.1
        assertEquals(1.23, Numeric.roundTo(1.234, 0.01, 0), 0.0001); // places from the step, not the value
        assertEquals(165, Numeric.roundTo(162, 5, 1), 0.001);     // to 5 rubles up
    }

    @Test
    public void extrasAndSurcharge() {
        // a percentage discount (the order's tag 8, kind 1) records its change for the report
        RateAdjustment discount = new RateAdjustment(-1, "Скидка", (byte) 3, (byte) 1, 10, true);
        assertEquals(-18, discount.apply(180), 0.001);
        assertEquals(-18, discount.amount, 0.001);
        assertEquals(180, discount.getState());
        // a flat surcharge of 25
        RateAdjustment night = new RateAdjustment(-1, "Ночь", (byte) 3, (byte) 0, 25, false);
        assertEquals(25, night.apply(180), 0.001);
        assertEquals(25, night.amount, 0.001);
    }

    static Tariff tariff(byte wholeSteps) {
        Tariff t = new Tariff();
        t.distancePrice = 50; t.distanceStep = 1;     // distance
        t.timePrice = 10; t.timeStep = 1;     // time, the first 5 minutes free
        t.freeMinutes = 5;
        t.waitPrice = 30; t.waitStep = 5;     // waiting: 30 per 5 minutes
        t.timeRounding = new Double(1); t.timeRoundingMode = 1;
        t.distanceRounding = new Double(0.1); t.distanceRoundingMode = 1;
        t.totalRounding = new Double(1); t.totalRoundingMode = 0;
        t.stepRounding = wholeSteps;
        t.text = "Город";
        return t;
    }

    @Test
    public void meterWaitingStepsAndMinimum() throws Exception {
        Emulator.start();
        // 7 minutes standing, 30 per started 5 minutes: up = 60, down = 30, fractional = 42
        MeterScreen up = new MeterScreen(0, tariff(Tariff.STEPS_UP), new Vector(), new Hashtable());
        up.insertPastSegment(7 * 60000);
        assertEquals(60, up.getWaitFare(), 0.001);
        assertEquals(10, up.getBilledWaitUnits());
        MeterScreen down = new MeterScreen(0, tariff((byte) 0), new Vector(), new Hashtable());
        down.insertPastSegment(7 * 60000);
        assertEquals(30, down.getWaitFare(), 0.001);
        MeterScreen fractional = new MeterScreen(0, tariff(Tariff.STEPS_FRACTIONAL), new Vector(), new Hashtable());
        fractional.insertPastSegment(7 * 60000);
        assertEquals(42, fractional.getWaitFare(), 0.001);
        // the meter total (one tick later) is the fare and the extras, at least the minimum; the
        // meter runs by time from its start (no GPS fix), within the free minutes
        fractional.setMinimumFare(100);
        fractional.setExtraFare(20);
        Thread.sleep(1500);
        assertEquals(0, fractional.getTimeFare(), 0.001);
        assertEquals(100, fractional.getTotalFare(), 0.001);
        fractional.setMinimumFare(40);
        assertEquals(42 + 20, fractional.getTotalFare(), 0.001);
        // by distance at 60 km/h (over 10 km/h for 1 s moves to distance), then no fix for over
        // 1 s: the meter bills time from then on, the last fix's speed no longer counts
        Tariff lost = tariff(Tariff.STEPS_FRACTIONAL);
        lost.stopSpeed = 5; lost.stopSeconds = 10; lost.moveSpeed = 10; lost.moveSeconds = 1; lost.fixTimeout = 1;
        RequestQueue.setGpsFix(true);
        MeterScreen moving = new MeterScreen(0, lost, new Vector(), new Hashtable());
        RequestQueue.setGpsFix(false);
        GpsFix fix = new GpsFix();
        fix.latitude = new Double(55.75);
        fix.longitude = new Double(37.62);
        fix.addSample(new Double(60));
        moving.onLocationUpdate(fix);
        Thread.sleep(3500);
        double seconds = moving.getBilledTimeMinutes();
        Thread.sleep(5000);
        assertTrue(moving.getBilledTimeMinutes() - seconds >= 4);
        moving.release();
        up.release();
    }
}
