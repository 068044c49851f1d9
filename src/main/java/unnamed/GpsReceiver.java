/*
 * Producers call enqueue, and the receiver's thread removes sentences oldest first and picks a
 * parser by prefix (NMEA GGA, RMC and VTG, or an internal format). Each parser builds a new GpsFix
 * from the current one and swaps it in only after reading every token it needs. This means a short
 * sentence leaves the current fix unchanged. lastTime is shared by the parsers and limits how
 * often a track sample is added, using the seconds in setting 195. Listeners all receive the same
 * fix object.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton that queues sentences and parses them on its own thread, polling every 250 ms. Each
 * successful parse replaces data with a new GpsFix and notifies the listeners.
 */
public final class GpsReceiver implements Runnable {
    /**
     * Set by the constructor, so there is one receiver and one parsing thread per getInstance
     * creation.
     */
    private static GpsReceiver instance = null;
    /**
     * FIFO of raw sentences waiting for the parsing thread.
     */
    private Vector pending = null;
    private boolean closed = false;
    private Vector listeners = null;
    private GpsFix data = null;
    /**
     * Starting at -1 makes the first elapsed time huge, so the first fix that needs a sample gets
     * one at once.
     */
    private long lastTime = -1L;

    private GpsReceiver() {
        instance = this;
        this.pending = new Vector();
        this.listeners = new Vector();
        this.data = new GpsFix();
        (new Thread(this)).start();
    }

    public static synchronized GpsReceiver getInstance() {
        if (instance == null) {
            instance = new GpsReceiver();
        }

        return instance;
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public final void addListener(PositionListener listener) {
        synchronized (this) {
            if (this.listeners.indexOf(listener) >= 0) {
                return;
            }

            this.listeners.addElement(listener);
        }
    }

    /**
     * Removing an absent listener has no effect.
     */
    public final void removeListener(PositionListener listener) {
        synchronized (this) {
            if (this.listeners.indexOf(listener) != -1) {
                this.listeners.removeElement(listener);
                return;
            }
        }
    }

    /**
     * Skips seven fields and reads the eighth as a number added as a sample. An unparsable number
     * is skipped, but a ninth field must still exist.
     */
    private boolean parseVtg(String sentence) {
        Tokenizer tokenizer = new Tokenizer(sentence, ",");
        GpsFix next = new GpsFix(this.data);

        try {
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();

            try {
                next.addSample(Double.valueOf(tokenizer.nextToken()));
            } catch (NumberFormatException e) {
            }

            tokenizer.nextToken();
            // The old fix's history is cleared before it is replaced.
            this.data.clearHistory();
            this.data = next;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Field 1 is latitude and field 2 is longitude, as plain decimals. A non-numeric value throws
     * NumberFormatException, which is not a ParseException, so it reaches run's handler and the
     * sentence is dropped.
     */
    private boolean parseInternal(String sentence) {
        Tokenizer tokenizer = new Tokenizer(sentence, ",");
        GpsFix next = new GpsFix(this.data);

        try {
            tokenizer.nextToken();
            next.latitude = Double.valueOf(tokenizer.nextToken());
            next.longitude = Double.valueOf(tokenizer.nextToken());
            tokenizer.nextToken();
            if (!next.valid) {
                // Elapsed milliseconds are turned into seconds and compared with setting 195. For
                // example, with a setting of 5 and 7000 ms since the last sample, 7.0 > 5, so a
                // sample is added and lastTime is reset.
                if (Math.abs((BinaryUtils.getAdjustedTime() - this.lastTime) / 1000.0D) > FenmeTor.Settings.getInstance().getLong(195)) {
                    next.addSample(next.updateTrack(next.latitude, next.longitude, Math.abs(BinaryUtils.getAdjustedTime() - this.lastTime)));
                    this.lastTime = BinaryUtils.getAdjustedTime();
                }
            }

            this.data.clearHistory();
            this.data = next;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Reads field 1 as time, fields 3 and 5 as scaled coordinates and field 9 as date. Eleven
     * fields are required.
     */
    private boolean parseRmc(String sentence) {
        Tokenizer tokenizer = new Tokenizer(sentence, ",");
        GpsFix next = new GpsFix(this.data);

        try {
            tokenizer.nextToken();
            next.time = tokenizer.nextToken();
            tokenizer.nextToken();
            next.latitude = GpsFix.parseScaled(tokenizer.nextToken(), true);
            tokenizer.nextToken();
            next.longitude = GpsFix.parseScaled(tokenizer.nextToken(), true);
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            next.date = tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            this.data.clearHistory();
            long now;
            if (!next.valid) {
                // now is taken once for both the check and the elapsed time given to updateTrack.
                // lastTime is then reset from a fresh reading.
                if (((now = BinaryUtils.getAdjustedTime()) - this.lastTime) / 1000.0D > FenmeTor.Settings.getInstance().getLong(195)) {
                    next.addSample(next.updateTrack(next.latitude, next.longitude, now - this.lastTime));
                    this.lastTime = BinaryUtils.getAdjustedTime();
                }
            }

            this.data = next;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Reads field 1 as time, fields 2 and 4 as coordinates, and fields 6 and 7 as integers, which
     * become 0 when unparsable. Fields 8 to 12 must still be present.
     */
    private boolean parseGga(String sentence) {
        Tokenizer tokenizer = new Tokenizer(sentence, ",");
        GpsFix next = new GpsFix(this.data);

        try {
            tokenizer.nextToken();
            next.time = tokenizer.nextToken();
            next.latitude = GpsFix.parseScaled(tokenizer.nextToken(), true);
            tokenizer.nextToken();
            next.longitude = GpsFix.parseScaled(tokenizer.nextToken(), true);
            tokenizer.nextToken();

            try {
                // A missing or non-numeric quality or satellite count becomes 0 rather than
                // rejecting the sentence.
                next.quality = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
                next.quality = 0;
            }

            try {
                next.satellites = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
                next.satellites = 0;
            }

            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            if (!next.valid) {
                if ((BinaryUtils.getAdjustedTime() - this.lastTime) / 1000.0D > FenmeTor.Settings.getInstance().getLong(195)) {
                    next.addSample(next.updateTrack(next.latitude, next.longitude, BinaryUtils.getAdjustedTime() - this.lastTime));
                    this.lastTime = BinaryUtils.getAdjustedTime();
                }
            }

            this.data.clearHistory();
            this.data = next;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Unknown prefixes return false, so listeners hear nothing. Both GPVTG and LCVTG go to the VTG
     * parser.
     */
    private boolean parseSentence(String sentence) {

        try {
            if (sentence.startsWith("$INTERNAL_GPS_DATA")) {
                return this.parseInternal(sentence);
            }

            if (sentence.startsWith("$GPGGA")) {
                return this.parseGga(sentence);
            }

            if (sentence.startsWith("$GPRMC")) {
                return this.parseRmc(sentence);
            }

            if (!sentence.startsWith("$GPVTG") && !sentence.startsWith("$LCVTG")) {
                return false;
            }

            return this.parseVtg(sentence);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * A sentence is queued only while pending exists.
     */
    public final synchronized void enqueue(String sentence) {
        synchronized (this) {
            if (this.pending != null) {
                this.pending.addElement(sentence);
            }

        }
    }

    public final void run() {
        // An exception that escapes the inner handler, such as an interrupt during sleep, ends the
        // loop and stops the thread for good.
        try {
            while (true) {
                String sentence;
                while (true) {
                    // With an empty queue the thread checks again every 250 ms. With a backlog it
                    // takes one sentence per pass without sleeping.
                    if (this.pending.size() > 0) {
                        sentence = (String) this.pending.elementAt(0);
                        this.pending.removeElementAt(0);
                        break;
                    }

                    Thread.sleep(250L);
                }

                try {

                    // Listeners are told only after a successful parse. Each call has its own
                    // handler, so one failing listener does not stop the rest.
                    if (this.parseSentence(sentence)) {
                        // These reads throw if either coordinate is null, and the outer handler
                        // then skips notification for this sentence.
                        this.data.latitude.doubleValue();
                        this.data.longitude.doubleValue();
                        Enumeration targets = this.listeners.elements();

                        while (targets.hasMoreElements()) {
                            try {
                                ((PositionListener) targets.nextElement()).onPosition(this.data);
                            } catch (Exception e) {
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
