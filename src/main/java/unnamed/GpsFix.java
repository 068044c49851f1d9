/*
 * Holds one GPS fix (time, date, position, quality, satellite count) and keeps speed statistics
 * over a sliding window of samples. updateTrack turns successive coordinates and elapsed
 * milliseconds into a speed, and addSample folds such speeds into the last, maximum and average
 * values. Coordinates use a packed degrees-and-minutes form in which the fraction holds minutes
 * divided by 100, which toRadians and convertMinutes convert. A zero latitude or longitude means
 * "no position" throughout. The static pendingTime, shared by all instances, carries elapsed time
 * across calls that produce no speed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import FenmeTor.Settings;

public final class GpsFix {
	/**
	 * Shared zero value; the equals(ZERO) checks in updateTrack rely on it being exactly 0.0.
	 */
	private static Double ZERO = new Double(0.0D);
	/**
	 * Milliseconds banked while updateTrack cannot yet compute a speed; static, so it is shared by
	 * every instance, and updateTrack's finally block resets it.
	 */
	private static long pendingTime = 0L;
	private Double lastLatitude;
	private Double lastLongitude;
	public String time;
	public Double latitude;
	public Double longitude;
	public int quality;
	public int satellites;
	public String date;
	private Double maxSpeed;
	private Double averageSpeed;
	private Double lastSpeed;
	private Vector history;
	public boolean valid;

	public GpsFix() {
		this.lastLatitude = ZERO;
		this.lastLongitude = ZERO;
		this.time = "";
		this.latitude = ZERO;
		this.longitude = ZERO;
		this.quality = 0;
		this.satellites = 0;
		this.date = "";
		this.maxSpeed = ZERO;
		this.averageSpeed = ZERO;
		this.lastSpeed = ZERO;
		this.valid = false;
		this.lastLatitude = ZERO;
		this.lastLongitude = ZERO;
		this.history = new Vector();
	}

	/**
	 * The history Vector is shared by reference, so samples added through the copy also appear in
	 * the original.
	 */
	public GpsFix(GpsFix other) {
		this();
		this.time = other.time;
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.quality = other.quality;
		this.satellites = other.satellites;
		this.date = other.date;
		this.maxSpeed = other.maxSpeed;
		this.averageSpeed = other.averageSpeed;
		this.lastSpeed = other.lastSpeed;
		this.history = other.history;
		this.valid = other.valid;
		this.lastLatitude = other.lastLatitude;
		this.lastLongitude = other.lastLongitude;
	}

	public final double getAverage() {
		// Any magnitude below Double.MIN_VALUE, such as 0.0 or -0.0, is reported as 0.0.
		return Math.abs(averageSpeed.doubleValue()) < Double.MIN_VALUE ? 0.0D : averageSpeed.doubleValue();
	}

	public final void clearHistory() {
		this.history = null;
	}

	/**
	 * The oldest sample is dropped only when the size already exceeds setting 77, and only one per
	 * call, so the window settles at limit + 1 entries (limit 5: size 6 becomes 5, then 6 after
	 * the add). Samples above 250 are stored as zero. The maximum never decreases, and the average
	 * is recomputed over the whole window. Exceptions are swallowed.
	 */
	public final void addSample(Double p_Sample) {
		try {
			if (this.history.size() > Settings.getInstance().getInt(77)) {
				this.history.removeElementAt(0);
			}

			if (p_Sample.doubleValue() > 250.0D) {
				p_Sample = ZERO;
			}

			this.history.addElement(p_Sample);
			this.lastSpeed = p_Sample;
			Double sum = ZERO;
			Enumeration _e = this.history.elements();

			while (_e.hasMoreElements()) {
				Double sample = (Double) _e.nextElement();
				sum = new Double(sum.doubleValue() + sample.doubleValue());
				this.maxSpeed = new Double(Math.max(sample.doubleValue(),
						this.maxSpeed.doubleValue()));
			}

			this.averageSpeed = new Double(sum.doubleValue()
					/ this.history.size());
		} catch (Exception ignored) {
		}

	}

	/**
	 * The first call, while the stored position is still zero, only records the position and banks
	 * the delta. A zero input banks the delta without moving. Otherwise the result is distance
	 * divided by elapsed hours, including banked time: a distance of 0.5 over 60000 ms gives 0.5 /
	 * (1/60) = 30 distance units per hour.
	 */
	public final Double updateTrack(Double p_Latitude, Double p_Longitude, long p_DeltaTime) {
		if (this.lastLatitude.equals(ZERO) || this.lastLongitude.equals(ZERO)) {
			this.lastLatitude = p_Latitude;
			this.lastLongitude = p_Longitude;
			pendingTime += p_DeltaTime;
			return ZERO;
		} else if (ZERO.equals(p_Latitude) || ZERO.equals(p_Longitude)) {
			pendingTime += p_DeltaTime;
			return ZERO;
		} else {
			Double distance = new Double(distance(
					this.lastLatitude.doubleValue(),
					this.lastLongitude.doubleValue(), p_Latitude.doubleValue(),
					p_Longitude.doubleValue()));
			this.lastLatitude = p_Latitude;
			this.lastLongitude = p_Longitude;

			Double speed;
			try {
				// This early return still passes through the finally block, so banked time is
				// discarded even when no speed is produced.
				if (distance.doubleValue() < 0.0D
						|| distance.doubleValue() < Settings.getInstance()
								.getDouble(194)) {
					return ZERO;
				}

				// Elapsed time in hours.
				double time;
				// Milliseconds divided by 3600000 give hours; a zero total returns zero rather
				// than dividing by zero.
				if (Math.abs(time = (p_DeltaTime + pendingTime)
					/ 3600000.0D) < Double.MIN_VALUE) {
					return ZERO;
				}

				speed = new Double(distance.doubleValue() / time);
			} finally {
				pendingTime = 0L;
			}

			return speed;
		}
	}

	/**
	 * distance returns 0 when any coordinate is zero, so a fix without a position counts as near
	 * whenever setting 194 is positive.
	 */
	public final boolean isNear(double p_Latitude, double p_Longitude) {
		return distance(this.latitude.doubleValue(),
				this.longitude.doubleValue(), p_Latitude, p_Longitude) < Settings
				.getInstance().getDouble(194);
	}

	/**
	 * Prints each coordinate, cuts the text to 12 characters and parses it again. A null field
	 * prints as "null", which fails to parse, and the caught exception makes the result true.
	 */
	public final boolean isInvalid() {
		try {
			String latitudeText = "" + this.latitude;
			Double latitude = parseCoordinate(latitudeText.substring(0, Math.min(latitudeText.length(), 12)));
			String longitudeText = "" + this.longitude;
			Double longitude = parseCoordinate(longitudeText.substring(0, Math.min(longitudeText.length(), 12)));
			return latitude == null
				|| Math.abs(latitude.doubleValue()) < Double.MIN_VALUE
					|| longitude == null
					|| Math.abs(longitude.doubleValue()) < Double.MIN_VALUE;
		} catch (Exception ignored) {
			return true;
		}
	}

	// Accepts both comma and dot as the decimal separator.
	private static Double parseCoordinate(String p_Value) throws FareException {
		// Normalises a comma to a dot before parsing.
		try {
			return Double.valueOf(p_Value.replace(',', '.'));
		} catch (IllegalArgumentException e) {
			// Second attempt with the separator swapped the other way.
			try {
				return Double.valueOf(p_Value.replace('.', ','));
			} catch (Exception ignored) {
				// Wraps the rejected text into the exception message through the placeholder.
				throw new FareException(TextUtil.fillPlaceholder(
						("\u041d\u0435\u043a\u043e\u0440\u0440\u0435"
								+ "\u043a\u0442\u043d\u044b\u0439 \u0444"
								+ "\u043e\u0440\u043c\u0430\u0442 \u043a"
								+ "\u043e\u043e\u0440\u0434\u0438\u043d"
								+ "\u0430\u0442\u044b : latOrLon={0}"), p_Value));
			}
		}
	}

	/**
	 * Unpacks degrees-and-minutes into radians: 55.30 becomes 55 + 30/60 = 55.5 degrees, then is
	 * multiplied by PI/180.
	 */
	private static double toRadians(double p_Degrees) {
		return (Math.floor(p_Degrees) + (p_Degrees - Math
				.floor(p_Degrees)) * 100.0D / 60.0D)
				* Math.PI / 180.0D;
	}

	/**
	 * The opposite direction of toRadians: decimal degrees 55.5 become 55 + 0.5 * 60 / 100 = 55.30
	 * in packed form.
	 */
	public static final Double convertMinutes(Double degrees) {
		double v = degrees.doubleValue();
		return new Double(Math.floor(v) + (v - Math.floor(v)) * 60.0D / 100.0D);
	}

	/**
	 * Returns 0 when any coordinate is zero. Otherwise it uses a flat approximation: shift is the
	 * mean of the two longitude offsets and midDist is half their difference, so b2 + shift²
	 * equals latDiff² + lon1Dist·lon2Dist, the north-south offset combined with the east-west
	 * offset scaled by the cosine at each end.
	 */
	public static final double distance(double p_Lat1, double p_Lon1,
			double p_Lat2, double p_Lon2) {
		if (Math.abs(p_Lat1) < Double.MIN_VALUE
				|| Math.abs(p_Lon1) < Double.MIN_VALUE
				|| Math.abs(p_Lat2) < Double.MIN_VALUE
				|| Math.abs(p_Lon2) < Double.MIN_VALUE) {
			return 0.0D;
		} else {
			p_Lat1 = toRadians(p_Lat1);
			p_Lon1 = toRadians(p_Lon1);
			p_Lat2 = toRadians(p_Lat2);
			p_Lon2 = toRadians(p_Lon2);
			double deltaLat = p_Lat1 - p_Lat2;
			double deltaLon = p_Lon1 - p_Lon2;
			// Setting 192 scales radians into the distance unit that the thresholds and speeds
			// use.
			double multiplier = Settings.getInstance().getDouble(192);
			double latDiff = deltaLat * multiplier;
			double lon1Dist = deltaLon * multiplier * Math.cos(p_Lat1);
			double lon2Dist = deltaLon * multiplier * Math.cos(p_Lat2);
			double midDist = (lon2Dist > lon1Dist ? lon2Dist - lon1Dist
					: lon1Dist - lon2Dist) / 2.0D;
			double b2 = latDiff * latDiff - midDist * midDist;
			double shift = (lon2Dist > lon1Dist ? lon1Dist : lon2Dist) + midDist;
			double result;
			// Any result above 10 is treated as no movement, so a large jump between fixes yields
			// zero distance.
			if ((result = Math.sqrt(b2 + shift * shift)) > 10.0D) {
				result = 0.0D;
			}

			return result;
		}
	}

	/**
	 * Always divides by 100, so "5530.12" becomes 55.3012. Unparseable text yields ZERO.
	 */
	public static final Double parseScaled(String p_Value, boolean p_Scale) {
		try {
			Double value = parseCoordinate(p_Value);
			return new Double(value.doubleValue() / 100.0D);
		} catch (FareException ignored) {
			return ZERO;
		}
	}

	/**
	 * True when either coordinate alone is zero, the same test distance applies.
	 */
	public static final boolean isZero(double p_Lat, double p_Lon) {
		return Math.abs(p_Lat) < Double.MIN_VALUE
				|| Math.abs(p_Lon) < Double.MIN_VALUE;
	}
}
