/*
 * Runs one order through numbered stages and builds a screen for each: 1 pending, 2 waiting, 3
 * countdown to the start time, 4 trip with or without a meter, and 6 summary. Each stage's screen
 * builder sets status to that stage's number. Server packets arrive through applyOrder and
 * onCommand, user commands through handleCommand, and every closed screen returns through handle,
 * which picks the next screen. computeTotal derives the amount due from the time fare, delay fee,
 * meter total, extras, adjustments, surcharge, minimum and rounding, less any prepayment. Stage
 * changes write times and amounts to OrderStore, while a server clock value lives in static fields
 * under a lock and survives reset.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.MeterScreen;
import FenmeTor.Settings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

// Tracks the current order: its stages, screens and fare
public final class OrderController implements ScreenHandler, SendResultListener
{
	/**
	 * Created lazily by getInstance. Screen callbacks and send tasks are registered with this
	 * static field, so the controller must be obtained through getInstance for them to reach it.
	 */
	private static OrderController instance;
	/**
	 * Periodic task with id 19 on the secondary timer. scheduleRefresh cancels and replaces it, so
	 * at most one runs.
	 */
	private ScheduledTask refreshTask;
	// {command, status, stage to open}: the meter stopped during the trip opens the summary
	private byte[][] transitions = { { 18, 4, 6 } };
	/**
	 * Zero means no server time is known yet. applyTimeDelta stores a delta only while the value
	 * is zero, and setServerTime overwrites it. All reads and writes hold lock.
	 */
	private static long serverTime = 0;
	private static Object lock = new Object();
	/**
	 * Maps a command (as Byte) to the TextResource built by setRules. handleCommand checks it
	 * before acting and again in its finally block.
	 */
	private Hashtable rules = new Hashtable();
	/**
	 * Catalog the user can add from the summary. A position chosen on the add screen is used as an
	 * index into this vector.
	 */
	private Vector items = new Vector();
	/**
	 * Maps a rule kind (as Byte) to a link that handleCommand opens through platformRequest when
	 * no request is pending.
	 */
	private Hashtable urls = new Hashtable();
	private boolean ready;
	/**
	 * Set by setLocked. When true, resolveState keeps the meter without checking the setting or
	 * the connection.
	 */
	private boolean offline;
	/**
	 * Mode and step passed to Numeric.roundTo for the total, the minimum and an amount the user
	 * types in.
	 */
	private byte roundMode;
	private double roundStep;
	// Current session
	public String address;
	/**
	 * Compared with the order number in onCommand and applyOrder; a mismatch gets a reply or a
	 * diagnostic instead of a state change.
	 */
	private int orderId;
	private String note;
	/**
	 * Start time shifted back by the default zone's raw offset in setStartTime. Countdowns compare
	 * it with BinaryUtils.getAdjustedTime.
	 */
	private long startTime;
	/**
	 * Free waiting time in milliseconds. Lateness beyond it is priced by delayTariff in stage 4.
	 */
	private long delayMillis;
	/**
	 * Curve that prices paid delay minutes. Its inputStep and inputMode also round those minutes.
	 */
	private RateCurve delayTariff;
	/**
	 * Curve for the manual time counter, evaluated in minutes.
	 */
	private RateCurve tariff;
	/**
	 * Base price when fixedPrice is set. refresh compares it with the amount due to decide whether
	 * to save.
	 */
	private double limit;
	/**
	 * Floor applied to the total before rounding, also passed to the meter as its minimum fare.
	 */
	private double minimum;
	/**
	 * Extras sent with the order. Stays null until the first addExtra, so readers check for null.
	 */
	private Vector extras;
	/**
	 * Meter tariff. A non-null plan means the trip may be metered; resolveState can drop it to
	 * null.
	 */
	private Tariff plan;
	/**
	 * Adjustment applied last, to the whole sum. Its share is kept in extraSum for the summary.
	 */
	private RateAdjustment surcharge;
	// Status
	public byte status = 0;
	/**
	 * 0 while the meter decision is pending, 1 for a trip without a meter, 2 for a metered trip;
	 * see resolveState.
	 */
	private byte phase = 0;
	/**
	 * The default zone's raw offset is read once per run and reused by setStartTime and
	 * onClockTick.
	 */
	private static boolean tzKnown;
	private static int tzOffset;
	/**
	 * Money charged for delay, derived from delayTariff in stage 4 or from feeTotal.
	 */
	private double fee;
	/**
	 * Paid delay in minutes, not money: setFee stores minutes from the server here and stage 4
	 * computes it from lateness.
	 */
	private double feeTotal;
	private MeterHostScreen meterScreen;
	/**
	 * Snapshot of the meter's total fare, taken before screens change, and used in computeTotal.
	 */
	private double lastTotal;
	/**
	 * Free plus paid delay minutes, shown in the delay message and used to derive the free minutes
	 * saved.
	 */
	private long totalMinutes;
	/**
	 * Free delay minutes, from delayMillis rounded with the delay tariff's step.
	 */
	private long billedMinutes;
	/**
	 * Time the unmetered order screen was opened. handle turns the span into whole minutes when
	 * that screen closes and then zeroes it.
	 */
	private long waitStart;
	private int waitMinutes;
	/**
	 * Target time for the countdown, set by onClockTick. Zero means no countdown ran, and stage 4
	 * then skips the delay fee.
	 */
	private long lastClock;
	/**
	 * Set when the start time was already more than five minutes past; it suppresses the delay fee
	 * in stage 4.
	 */
	private boolean clockLate;
	/**
	 * Surcharge amount from the most recent computeTotal; showSummary reads it to split the total.
	 */
	private double extraSum;
	/**
	 * Time counter in milliseconds. It starts at 1, and reset restores that value.
	 */
	private int elapsed;
	/**
	 * Moment the time counter screen opened; handle adds the span since then to elapsed.
	 */
	private long resumeTime;
	/**
	 * Value of tariff at elapsed minutes, added to the base in computeTotal.
	 */
	private double timeFare;
	/**
	 * Prepaid part of the total. computeTotal recalculates it only once the amount is
	 * acknowledged, so it can lag otherwise.
	 */
	private double prepaidAmount;
	/**
	 * Form for command 39. handle recognizes it by identity when it closes.
	 */
	private FormScreen amountForm;
	// UI
	private Screen activeScreen;
	private HostedScreen infoScreen;
	private static String currencySymbol;
	private HostedScreen orderScreen;
	private HostedScreen resumeScreen;
	private HostedScreen timeScreen;
	private HostedScreen waitScreen;
	private HostedScreen pendingScreen;
	private ListScreen summaryScreen;
	private ExecutionScreen addExtraScreen;
	private ExecutionScreen removeExtraScreen;
	/**
	 * Copies (self()) of catalog items the user added on the summary. They count in totals and are
	 * saved as the order's entries.
	 */
	private Vector selectedExtras;
	/**
	 * Catalog position of a value-input item waiting for numberScreen to close.
	 */
	private int selectedIndex;
	private FormScreen numberScreen;
	/**
	 * When set, onClockTick and stage 4 measure lateness from startTime instead of the server
	 * clock.
	 */
	private boolean freeMode;
	/**
	 * When set, computeTotal uses limit as the base and ignores the order's extras.
	 */
	private boolean fixedPrice;
	/**
	 * Adds command 39 (enter amount) to the summary's commands.
	 */
	private boolean loyalty;
	/**
	 * Lowest amount accepted from the amount form, compared after rounding.
	 */
	private double threshold;
	private boolean alert;
	/**
	 * Set by setPrepayment and cleared only by reset. The other prepayment fields are meaningful
	 * only while it is true.
	 */
	private boolean hasPrepayment;
	private String prepaymentText;
	/**
	 * ModeConstants.modeOn means prepaymentValue is an amount; any other mode treats it as a
	 * percentage of the total.
	 */
	private byte prepaymentMode;
	private double prepaymentValue;
	private boolean prepaymentActive;
	private HostedScreen timerScreen;
	/**
	 * Guards onClockTick so the countdown is built once per order.
	 */
	private boolean syncDone;

	/**
	 * Package-private; sets the same defaults that reset gives these fields, including elapsed at
	 * 1 ms.
	 */
	OrderController()
	{
		this.syncDone = false;
		this.prepaidAmount = 0;
		this.elapsed = 1;
		this.resumeTime = 0;
		this.timeFare = 0;
		this.freeMode = false;
		this.fixedPrice = false;
		this.clockLate = false;
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two controllers.
	 */
	public final static synchronized OrderController getInstance()
	{
		if (OrderController.instance == null)
			OrderController.instance = new OrderController();
		return OrderController.instance;
	}
	
	// Get stored server time delta
	public final static long getServerTime()
	{
		long syncedTime;
		// The value is a 64-bit long, and holding the same lock as the writers keeps a read from
		// mixing two updates.
		synchronized (OrderController.lock)
		{
			syncedTime = OrderController.serverTime;
		}
		return syncedTime;
	}
	
	// Reset user-clock sync
	public final static void resetServerTime()
	{
		// Reset
		synchronized (OrderController.lock)
		{
			// Zero marks the value unknown, so the next applyTimeDelta will store its delta.
			OrderController.serverTime = 0;
		}
	}
	
	// Sync user-clock from server
	public final static void setServerTime(long serverMillis)
	{
		// Sync
		synchronized (OrderController.lock)
		{
			// Reset
			BinaryUtils.resetClock();
			// Unlike applyTimeDelta, this replaces any stored value. The clock reset and the
			// notification happen inside the lock, so readers never see the new value before the
			// clock is reset.
			OrderController.serverTime = serverMillis;
			// Notify
			CommandManager.setClockKnown();
		}
	}
	
	// Set server clock delta once
	public final static void applyTimeDelta(long deltaMillis)
	{
		// Clock
		synchronized (OrderController.lock)
		{
			// Only the first delta after a reset is kept. A later one is logged as a severity-2
			// diagnostic with both values and otherwise ignored, but CommandManager is notified
			// either way.
			if (OrderController.serverTime == 0)
			{
				OrderController.serverTime = deltaMillis;
			}
			else
			{
				// Log
				ActionDispatcher.enqueueDirect(new DiagnosticReport((byte) 2,
					"\u0421 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u043f\u0440\u0438\u0448\u043b\u0430 \u0434\u0435\u043b\u044c\u0442\u0430 \u0432\u0440\u0435\u043c\u0435\u043d\u0438 (" + deltaMillis + ") \u0432 \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u0438, \u043a\u043e\u0433\u0434\u0430 \u0442\u0430\u043a\u0430\u044f \u0434\u0435\u043b\u044c\u0442\u0430 \u0443\u0436\u0435 \u0437\u0430\u0434\u0430\u043d\u0430: " + OrderController.serverTime));
			}
			// Notify
			CommandManager.setClockKnown();
		}
	}
	
	public final void setDelayTariff(RateCurve value)
	{
		this.delayTariff = value;
	}
	
	public final void setTariff(RateCurve value)
	{
		// The fare is taken at elapsed converted to minutes; with the default 1 ms that is about
		// 0.0000167 minutes. A null tariff leaves timeFare unchanged.
		this.tariff = value;
		// Initial fare
		if (this.tariff != null)
			timeFare = tariff.valueAt(elapsed / 60000.0);
	}
	
	public final void setLimit(double value)
	{
		this.limit = value;
	}
	
	public final void setMinimum(double value)
	{
		this.minimum = value;
	}
	
	// Add item
	public final void addExtra(Numeric item)
	{
		if (extras == null)
			extras = new Vector();
		this.extras.addElement(item);
	}
	
	public final void setNote(String value)
	{
		this.note = value;
	}
	
	public final void setStartTime(long value)
	{
		// getRawOffset excludes daylight saving, so the shift is the zone's standard offset.
		if (!tzKnown)
		{
			tzOffset = TimeZone.getDefault().getRawOffset();
			tzKnown = true;
		}
		// Example: with an offset of 3 hours (10800000 ms), a value of 12:00 stored in zone time
		// becomes 09:00 in the clock's terms.
		this.startTime = value - tzOffset;
		// 300000 ms is five minutes. The flag is only ever set here and cleared by reset, so a
		// later, earlier start time does not clear it.
		if (startTime + 300000 < BinaryUtils.getAdjustedTime()) // Started > 5 minutes ago
			this.clockLate = true;
	}
	
	public final void setDelayMinutes(int value)
	{
		// The product is computed in int and widened afterwards, which stays exact up to 35791
		// minutes. Example: 15 gives 900000.
		this.delayMillis = value * 60 * 1000;
	}
	
	public final void setRoundMode(byte value)
	{
		this.roundMode = value;
	}
	
	public final void setRoundStep(double value)
	{
		this.roundStep = value;
	}
	
	public final void setPlan(Tariff value)
	{
		this.plan = value;
	}
	
	public final void setSurcharge(RateAdjustment value)
	{
		this.surcharge = value;
	}
	
	// Get progress
	public final byte getStatus()
	{
		return this.status;
	}
	
	public final void resetStatus(byte status)
	{
		this.status = 0;
	}
	
	// Get current order number
	public final int getOrderId()
	{
		return orderId;
	}
	
	// Set current order number
	public final void setOrderId(int id)
	{
		// OrderStore keeps its own copy of the order number, so the two are set together.
		this.orderId = id;
		// Notify
		OrderStore.getInstance().setOrderId(id);
	}
	
	// Reset session
	public final void reset()
	{
		// Clears the per-order state; the catalog, rules, URLs and server clock are left in place
		// because they are set separately.
		this.orderId = 0;
		this.status = 0;
		this.phase = 0;
		this.syncDone = false;
		// Order info
		this.note = "";
		this.startTime = 0L;
		this.delayMillis = 0L;
		this.delayTariff = null;
		this.tariff = null;
		this.limit = 0;
		this.minimum = 0;
		if (extras != null)
			extras.removeAllElements();
		this.plan = null;
		this.surcharge = null;
		this.freeMode = false;
		this.fixedPrice = false;
		this.threshold = 0;
		this.loyalty = false;
		this.alert = false;
		// Note info
		this.hasPrepayment = false;
		this.prepaymentText = null;
		this.prepaymentMode = 0;
		this.prepaymentValue = 0;
		this.prepaymentActive = false;
		this.prepaidAmount = 0;
		// Cost
		this.fee = 0;
		this.feeTotal = 0;
		this.lastClock = 0;
		this.clockLate = false;
		// State
		this.lastTotal = 0;
		this.totalMinutes = 0;
		this.billedMinutes = 0;
		this.extraSum = 0;
		this.selectedExtras = null;
		this.waitMinutes = 0;
		// Time
		this.elapsed = 1;
		this.timeFare = 0;
		// UI
		this.activeScreen = null;
		this.orderScreen = null;
		this.timeScreen = null;
		this.infoScreen = null;
		this.pendingScreen = null;
		// The meter is released before the reference is dropped so it stops working for the old
		// order.
		if (meterScreen != null)
		{
			this.meterScreen.getMeter().release();
			this.meterScreen = null;
		}
		this.addExtraScreen = null;
		this.timerScreen = null;
		this.waitScreen = null;
		this.summaryScreen = null;
		// Clear data storage
		OrderStore.getInstance().reset();
		// Restart refresh timer
		scheduleRefresh();
		// The store is cleared and the refresh timer restarted after the fields are reset, so a
		// refresh tick sees status 0 and does nothing.
		FenmeTorMidlet.meterRunning = false;
	}
	
	// Start refresh timer
	public final void scheduleRefresh()
	{
		// Stop previous
		if (refreshTask != null)
		{
			// The previous task is cancelled first, so calling this repeatedly never leaves two
			// refresh tasks running.
			refreshTask.cancel();
			refreshTask = null;
		}
		// Start
		if (refreshTask == null)
		{
			refreshTask = new ScheduledTask(19);
			// First run after one second, then every 30 seconds.
			FenmeTorMidlet.getSecondaryTimer().schedule(refreshTask, 1000L, 30000L);
		}
	}
	
	// Handle command
	public final boolean handleCommand(byte command, ScreenState screen)
	{
		// Connection check
		if (command == 26)
		{
			// Command 26 is handled here only when configFlagC is set: it dials address, or warns
			// when the address is blank. Otherwise it falls through to the usual handling.
			if (FenmeTorMidlet.getInstance().configFlagC)
			{
				if (!TextUtil.isBlank(address))
				{
					ActionDispatcher.enqueue(new DialTask(address));
				}
				else
				{
					// Notice
					FenmeTorMidlet.getInstance().showWarning(ResourceStore.getString((short) 319));
				}
				return true;
			}
		}
		// Configured
		TextResource rule = null;
		String noticeText = ResourceStore.getString((short) 87);
		// A rule with loaded set needs a pending request; without one the command stops here with
		// a warning. Returns before the try block skip both the finally rule handling and
		// sendPending.
		if (this.rules.get(new Byte(command)) != null)
		{
			rule = (TextResource) this.rules.get(new Byte(command));
			if (rule.loaded)
			{
				if (!RequestQueue.hasPending())
				{
					FenmeTorMidlet.getInstance().showWarning(noticeText);
					return true;
				}
			}
		}
		// Cancel
		if (command == -8 || command == 8)
		{
			// Commands 8 and -8 need a pending request. The NotifyingSendTask reports back to
			// onResult, which shows the outcome.
			if (!RequestQueue.hasPending())
			{
				FenmeTorMidlet.getInstance().showWarning(noticeText);
				return true;
			}
			else
			{
				// Send reply
				ActionRequest request = new ActionRequest(command, 0);
				NotifyingSendTask reply = new NotifyingSendTask(request, OrderController.instance);
				ActionDispatcher.enqueue(reply);
				return true;
			}
		}
		// Ask for the amount
		if (command == 39)
		{
			// Input
			Vector inputs = new Vector();
			// The field is prefilled with the current total truncated to int. Example: 347.8 shows
			// 347.
			inputs.addElement(new TextInput(0, (byte) 0, "", new Integer(new Double(computeTotal()).intValue())));
			// Show form
			this.amountForm = new FormScreen(screen, ResourceStore.getString((short) 88), true, inputs, false);
			this.amountForm.setCallback(OrderController.instance);
			// Show
			FenmeTorMidlet.getInstance().showScreen(this.amountForm, ResourceStore.getString((short) 88));
			return true;
		}
		if (command == 30)
		{
			if (!RequestQueue.hasPending())
			{
				if (RequestQueue.hasPending())
					return false;
			}
		}
		boolean updated = false;
		// A return inside this block still runs the finally rule handling, but skips sendPending
		// after it; only falling through reaches that call.
		try
		{
			// Time counter
			if (command == 33)
			{
				// Command 33 opens the manual time counter. The tariff line mentions the start
				// value only when it is nonzero, then the increment per step.
				OrderState orderState = (OrderState) screen;
				// Description
				StringBuffer tariffText = new StringBuffer();
				// Tariff
				if (this.tariff != null)
				{
					if (!Numeric.approxEquals(this.tariff.startValue, 0))
					{
						tariffText.append(new Double(this.tariff.startValue).intValue()).append(" ").append(ResourceStore.getString((short) 60)).append(' ').append(ResourceStore.getString((short) 125)).append(' ').append(this.tariff.threshold).append(ResourceStore.getString((short) 80)).append(" ").append(ResourceStore.getString((short) 67)).append(" ");
					}
					tariffText.append(new Double(this.tariff.increment).intValue()).append(" ").append(ResourceStore.getString((short) 60)).append(' ').append('/').append(' ').append(this.tariff.step).append(" ").append(ResourceStore.getString((short) 80));
				}
				else
				{
					tariffText.append(ResourceStore.getString((short) 126));
				}
				// Result list
				Vector inputs = new Vector();
				Rounding timerRounding = null;
				if (this.delayTariff != null)
					timerRounding = new Rounding(this.delayTariff.inputStep * 60.0 * 1000.0, this.delayTariff.inputMode);
				// The counter starts from elapsed + 1 ms. With a delay tariff it rounds in that
				// tariff's steps, converted from minutes to ms; an inputStep of 1 gives 60000 ms.
				CountdownTimer timerA = new CountdownTimer((byte) 1, (this.delayTariff != null ? ResourceStore.getString((short) 127) : ResourceStore.getString((short) 74)), elapsed + 1, tariffText.toString(),
					(byte) 0, (byte) 0, (byte) 1);
				if (timerRounding != null)
					timerA.setScale(timerRounding);
				inputs.addElement(timerA);
				// Button
				Hashtable buttonMap = new Hashtable();
				buttonMap.put(new Byte((byte) 7), ResourceStore.getString((short) 128));
				// Create screen
				this.timerScreen = new CountdownScreen(orderState, ResourceStore.getString((short) 74), inputs, CommandManager.buildCommandList(new byte[] {}), CommandManager.buildCommandList(new byte[] {}),
					buttonMap);
				// When this screen closes, handle adds the time since resumeTime to elapsed and
				// reprices timeFare.
				this.timerScreen.setCallback(OrderController.instance);
				// Start counter
				this.resumeTime = BinaryUtils.getAdjustedTime();
				// Show
				FenmeTorMidlet.getInstance().showScreen(this.timerScreen, ResourceStore.getString((short) 127));
				return true;
			}
			// Show order text
			if (command == -1)
			{
				// The order note is shown only while an order is active, but command -1 counts as
				// handled in any state.
				if (this.status != 0)
				{
					FenmeTorMidlet.getInstance().showTitledMessage(ResourceStore.getString((short) 97), this.note);
				}
				// Handled
				return true;
			}
			// Summary
			if (this.status == 6)
			{
				// Add an item
				if (command == 28)
				{
					// Create
					if (addExtraScreen == null)
					{
						// Options
						Vector inputs = new Vector();
						// Java evaluates arguments left to right, so the first argument gets the
						// 0-based position (ordinal++) and the third gets the already-incremented
						// 1-based number.
						int ordinal = 0;
						Enumeration iterator = this.items.elements();
						while (iterator.hasMoreElements())
						{
							Numeric item = (Numeric) iterator.nextElement();
							inputs.addElement(new IndexedEntry(ordinal++, item.label, ordinal, 0, 0, ""));
						}
						// Built once and cached; handle clears it after a choice so the next
						// request rebuilds it.
						this.addExtraScreen = new ExecutionScreen(ResourceStore.getString((short) 98), screen, inputs);
						this.addExtraScreen.setCallback(OrderController.instance);
					}
					// Show
					FenmeTorMidlet.getInstance().showScreen(this.addExtraScreen, ResourceStore.getString((short) 98) + 1);
					return true;
				}
				// Remove an item
				if (command == 38)
				{
					// An empty selection shows a notice instead of an empty list.
					if (selectedExtras == null || selectedExtras.size() == 0)
					{
						FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short) 99));
						return true;
					}
					if (removeExtraScreen != null)
						this.removeExtraScreen = null;
					// Options
					Vector inputs = new Vector();
					// Each entry uses item.index as its identifier, and handle removes the first
					// selected item whose index matches the chosen one.
					Enumeration iterator = selectedExtras.elements();
					while (iterator.hasMoreElements())
					{
						Numeric item = (Numeric) iterator.nextElement();
						inputs.addElement(new IndexedEntry(item.index, item.label, item.index, 0, 0, ""));
					}
					this.removeExtraScreen = new ExecutionScreen(ResourceStore.getString((short) 100), screen, inputs);
					this.removeExtraScreen.setCallback(OrderController.instance);
					// Show
					FenmeTorMidlet.getInstance().showScreen(this.removeExtraScreen, ResourceStore.getString((short) 98) + 2);
					return true;
				}
				// Report
				if (command == 29)
				{
					FenmeTorMidlet.getInstance().showTitledMessage(ResourceStore.getString((short) 119), buildReport());
					return true;
				}
				// Finish
				if (command == 31 || command == 34 || command == 9 || command == 1)
				{
					// Command 34 without a pending request stamps the stage-5 time locally.
					// persist(true) then marks stage 7, saves and sends. Only 31 and 34 report the
					// command as handled.
					if (command == 34 && !RequestQueue.hasPending())
					{
						OrderStore.getInstance().setStage5Time(BinaryUtils.getAdjustedTime());
						OrderStore.getInstance().save();
					}
					// Send
					this.persist(true);
					// Commit
					return (command == 31 || command == 34);
				}
			}
			// Process state as usual
			for (int i = 0; i < this.transitions.length; ++i)
			{
				// Example: command 18 in status 4 opens stage 6. The update flag passed on is true
				// only when no request is pending.
				if (transitions[i][0] == command && transitions[i][1] == status)
				{
					openScreen(transitions[i][2], (OrderState) screen, !RequestQueue.hasPending());
					updated = true;
				}
			}
		}
		// Apply rules
		finally
		{
			// Rules with trimmed set forward the command. With a pending request, loaded rules and
			// the four finishing commands go through enqueueSafe and the rest through
			// enqueueDirect. Without one, a nonzero kind opens its link.
			if (rule != null && rule.trimmed)
			{
				if (RequestQueue.hasPending())
				{
					if (rule.loaded)
						ActionDispatcher.enqueueSafe(new ActionRequest(command, 0));
					else
					{
						if (command == 31 || command == 34 || command == 9 || command == 1)
						{
							ActionDispatcher.enqueueSafe(new ActionRequest(command, 0));
						}
						// Immediate
						else
						{
							ActionDispatcher.enqueueDirect(new ActionRequest(command, 0));
						}
					}
				}
				else
				{
					// Navigate to URL
					if (rule.kind != 0)
					{
						String href = "";
						try
						{
							// Resolve URL
							href = (String) this.urls.get(new Byte(rule.kind));
							// A missing or blank link is skipped silently; only a link the
							// platform cannot handle is reported, with the link in the message.
							if (href != null && new StringBuffer().append(href).toString().trim().length() != 0)
							{
								((MIDlet) FenmeTorMidlet.getInstance()).platformRequest(new StringBuffer("").append(href)
									.toString());
							}
						}
						// Handle invalid URL
						catch (ConnectionNotFoundException exception)
						{
							// Report
							ErrorLog.reportError(TextUtil.fillPlaceholder(ResourceStore.getString((short) 101), href), exception);
						}
					}
				}
			}
		}
		// Send unsent orders
		OrderStore.getInstance().sendPending();
		// True only when a transition row matched.
		return updated;
	}
	
	// Get current representation
	public final Screen getCurrentScreen()
	{
		return this.activeScreen;
	}
	
	private HostedScreen openScreen(byte mode, OrderState screen, boolean update)
	{
		// The ticker is stopped and startup is marked before any stage screen is built.
		Ticker.stop();
		StartupTask.markStarted();
		// Result
		HostedScreen result = null;
		// State
		switch (mode)
		{
			// Stage 1 shows the pending countdown and stores the order time.
			case 1:
			{
				// Create screen
				result = createPendingScreen(screen);
				this.activeScreen = result;
				// Store
				OrderStore.getInstance().setOrderTime(BinaryUtils.getAdjustedTime());
				OrderStore.getInstance().save();
			}
			break;
			// Stage 2 replaces the pending screen with the waiting countdown, removing the pending
			// screen from the host so it is not shown again.
			case 2:
			{
				// Create waiting screen
				result = createWaitScreen(screen);
				this.activeScreen = result;
				// Store
				OrderStore.getInstance().setStage2Time(BinaryUtils.getAdjustedTime());
				OrderStore.getInstance().save();
				// Hide
				if (pendingScreen != null)
				{
					screen.removeScreen(this.pendingScreen);
					this.pendingScreen = null;
				}
			}
			break;
			case 3:
			{
				// lastClock is cleared so stage 4 skips the delay fee unless onClockTick sets a
				// target again. The list is a placeholder; onClockTick, running in status 3 with
				// syncDone false, replaces it with the countdown.
				this.lastClock = 0;
				this.resumeScreen = new ListScreen(screen, ResourceStore.getString((short) 74), ResourceStore.getString((short) 106), CommandManager.buildCommandList(new byte[] {}),
					(byte) 0,
					CommandManager.buildCommandList(new byte[] {}),
					null);
				((ListScreen) this.resumeScreen).textList.scheduled = true;
				// Show
				FenmeTorMidlet.getInstance().showScreen(this.resumeScreen, ResourceStore.getString((short) 106));
				this.status = 3;
				result = this.resumeScreen;
				this.activeScreen = result;
				// Store
				OrderStore.getInstance().setStage3Time(BinaryUtils.getAdjustedTime());
				OrderStore.getInstance().save();
				// Hide
				if (waitScreen != null)
				{
					screen.removeScreen(this.waitScreen);
					this.waitScreen = null;
				}
			}
			break;
			// Stage 4 prices the delay only when the start was not already late at setStartTime
			// and onClockTick set a target. A delay fee opens a message first; otherwise the order
			// screen opens directly.
			case 4:
			{
				// Wait progress
				if (!clockLate && lastClock != 0)
				{
					// Calculate time difference
					long timeDeltaMs = (!clockLate && freeMode) ? this.startTime : this.lastClock;
					// Negative means late. Example: target 10:00 and now 10:20 give -1200000.
					timeDeltaMs -= BinaryUtils.getAdjustedTime();
					// More than 3 minutes late
					if (timeDeltaMs + 180000 < 0 && Numeric.approxEquals(this.feeTotal, 0))
					{
						// Charged only when more than three minutes late, feeTotal not already
						// set, lateness beyond the free delay, and a delay tariff present.
						if (timeDeltaMs + delayMillis < 0 && delayTariff != null)
						{
							// Calculate delay
							long lateMillis = Math.abs(timeDeltaMs);
							// Integer division truncates: a free delay of 90000 ms gives 1 minute.
							billedMinutes = delayMillis / 60000;
							feeTotal = (lateMillis - delayMillis) / 60000.0;
							// Round
							if (delayTariff != null)
							{
								// Example: 1200000 ms late with 600000 ms free gives 10 free
								// minutes and 10 paid minutes. With a step of 1, fee is the curve
								// at 20 minutes and totalMinutes is 20.
								billedMinutes = new Double(Numeric.roundTo(delayMillis / 60000, delayTariff.inputStep, delayTariff.inputMode)).longValue();
								feeTotal = Numeric.roundTo(feeTotal, delayTariff.inputStep, delayTariff.inputMode);
								fee = delayTariff.valueAt(feeTotal + billedMinutes);
							}
							else
								fee = 0;
							// Total minutes
							totalMinutes = billedMinutes + (new Double(feeTotal)).longValue();
							// Store
							OrderStore.getInstance().setAmountDue(computeTotal() - this.prepaidAmount);
							OrderStore.getInstance().setPrepaidAmount(this.prepaidAmount);
							OrderStore.getInstance().setFreeDelayMinutes(new Double(new Long(billedMinutes).doubleValue()).intValue());
							OrderStore.getInstance().save();
						}
						else
						{
							// Late within the free delay, or without a delay tariff: no fee.
							feeTotal = 0;
							fee = 0;
						}
					}
					else
					{
						// Within three minutes, or with minutes already set by the server, the fee
						// comes from feeTotal. The fee is taken before feeTotal is rounded, and
						// the free minutes saved are 0 because totalMinutes equals the paid
						// minutes here.
						if (!Numeric.approxEquals(feeTotal, 0))
						{
							if (delayTariff != null)
							{
								fee = delayTariff.valueAt(feeTotal);
								// Round
								feeTotal = Numeric.roundTo(feeTotal, delayTariff.inputStep, delayTariff.inputMode);
							}
							else
								fee = 0;
							// Total minutes
							totalMinutes = (new Double(feeTotal)).intValue();
							// Store
							OrderStore.getInstance().setAmountDue(computeTotal());
							OrderStore.getInstance().setFreeDelayMinutes(new Double(new Long(totalMinutes - (new Double(feeTotal)).intValue()).doubleValue()).intValue());
							OrderStore.getInstance().save();
						}
					}
					// Show message
					if (fee > 0)
					{
						// The message becomes the result. When it closes, handle opens the order
						// screen, which sets status 4.
						this.infoScreen = new MessageScreen(screen, ResourceStore.getString((short) 83),
						// Text
							ResourceStore.getString((short) 84) + " - " + new Double(fee).intValue() + " " + ResourceStore.getString((short) 60)
							+ "\n\n" + ResourceStore.getString((short) 85) + " - " + totalMinutes + ' ' + currencySymbol() + '\n' + ResourceStore.getString((short) 86) + " - " + billedMinutes + ' ' + currencySymbol() + '\n'
							+ ResourceStore.getString((short) 83) + " - " + new Double(feeTotal).intValue() + ' ' + currencySymbol());
						this.infoScreen.setCallback(OrderController.instance);
						FenmeTorMidlet.getInstance().showScreen(this.infoScreen, ResourceStore.getString((short) 83));
						result = this.infoScreen;
					}
				}
				this.activeScreen = result;
				// Without a message the order screen opens now. With one, a metered trip gets its
				// meter built here (resolveState may also settle phase) so it exists when the
				// message closes.
				if (result == null)
				{
					result = showOrderScreen(screen, update);
					this.activeScreen = result;
				}
				// Resume
				else if (resolveState() == 2 && this.meterScreen == null)
					ensureMeterScreen(screen);
				// Store
				OrderStore.getInstance().setStage4Time(BinaryUtils.getAdjustedTime());
				// This stage-4 time is stored even when a message was shown; showOrderScreen may
				// store it again.
				OrderStore.getInstance().save();
			}
			break;
			case 6:
			{
				// For a running metered trip in phase 2, persist(false) captures the meter total
				// into lastTotal before the summary is priced.
				FenmeTorMidlet.meterRunning = false;
				if (plan != null && meterScreen != null && meterScreen.getMeter() != null)
				{
					if (phase == 2)
						persist(false);
				}
				// Hide
				if (summaryScreen != null)
				{
					// An existing summary is removed from the host so a fresh one with current
					// amounts replaces it.
					screen.removeScreen(this.summaryScreen);
					this.summaryScreen = null;
				}
				// Recompute
				if (timeFare > 0)
				{
					// computeTotal runs before prepaidAmount is read, because Java evaluates left
					// to right and computeTotal updates prepaidAmount.
					OrderStore.getInstance().setAmountDue(computeTotal() - prepaidAmount);
					OrderStore.getInstance().setPrepaidAmount(this.prepaidAmount);
					OrderStore.getInstance().save();
				}
				// Summary
				result = showSummary(screen);
				this.activeScreen = result;
				// Store
				OrderStore.getInstance().setStage6Time(BinaryUtils.getAdjustedTime());
				OrderStore.getInstance().save();
			}
			break;
			// Modes with no case, such as 5, only show a warning that includes the mode and return
			// null.
			default:
			{
				// Unknown mode
				FenmeTorMidlet.getInstance().showWarning(TextUtil.fillPlaceholder(ResourceStore.getString((short) 102), String.valueOf(mode)));
			}
			break;
		}
		// Result
		return result;
	}
	
	// Sync server clock
	public final void onClockTick(ScreenState screen, long serverTimeMillis)
	{
		// Runs once per order, only in status 3 and on an OrderState. The server time is shifted
		// by the same zone offset as startTime.
		if (screen instanceof OrderState && !this.syncDone && this.status == 3)
		{
			// Flag
			this.syncDone = true;
			OrderState orderState = (OrderState) screen;
			// Local time
			serverTimeMillis -= tzOffset;
			Vector inputs = new Vector();
			// Message
			String description = "";
			this.lastClock = BinaryUtils.getAdjustedTime();
			// Time left until start
			long delta = ((this.freeMode) ? this.startTime : serverTimeMillis) - this.lastClock;
			this.lastClock = ((this.freeMode) ? this.startTime : serverTimeMillis);
			// The countdown is shown when the delay is priced and either freeMode is off or the
			// start is no more than three minutes past. Otherwise lastClock is zeroed and a single
			// timer shows.
			if ((!this.freeMode && this.hasPrice()) || (this.hasPrice() && this.delayMillis >= 0 && delta + 180000 > 0))
			{
				// Not started yet
				if (delta > 0)
				{
					// Early start. Example: delta 120000 shows two minutes to the start, then the
					// free delay, then a timer that follows it.
					CountdownTimer timerA = new CountdownTimer((byte) 1, ResourceStore.getString((short) 103), delta, description, (byte) 0, (byte) 1, (byte) 0);
					timerA.addAction((byte) 4, new Integer(1));
					timerA.addAction((byte) 2, null);
					inputs.addElement(timerA);
					CountdownTimer timerB = new CountdownTimer((byte) 1, ResourceStore.getString((short) 86), this.delayMillis, description, (byte) 3, (byte) 1, (byte) 0);
					timerB.addAction((byte) 4, new Integer(2));
					timerB.addAction((byte) 2, null);
					inputs.addElement(timerB);
					inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 104), 1L, description, (byte) 3, (byte) 0, (byte) 1));
				}
				// Late
				else
				{
					// Late start. Example: delta -300000 with 600000 free shows 300000 left. With
					// delta -900000 the free timer gets 1 ms and the next timer starts from
					// 300000.
					CountdownTimer timerC = new CountdownTimer((byte) 1, ResourceStore.getString((short) 86), delta + this.delayMillis > 0 ? delta + this.delayMillis : 1L, description, (byte) 0, (byte) 1, (byte) 0);
					timerC.addAction((byte) 4, new Integer(1));
					timerC.addAction((byte) 2, null);
					inputs.addElement(timerC);
					inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 104), delta + this.delayMillis > 0 ? 1L : Math.abs(delta + this.delayMillis), description, (byte) 3, (byte) 0, (byte) 1));
				}
			}
			else
			{
				this.lastClock = 0;
				inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 105), 1L, description, (byte) 0, (byte) 0, (byte) 1));
			}
			// Result
			this.activeScreen = (this.timeScreen = new CountdownScreen(orderState, ResourceStore.getString((short) 74), inputs, CommandManager.buildCommandList(new byte[] {}), CommandManager.buildCommandList(new byte[] {}), null));
			FenmeTorMidlet.getInstance().showScreen(this.timeScreen, ResourceStore.getString((short) 74));
			this.status = 3;
			// Hide
			if (resumeScreen != null)
			{
				screen.removeScreen(this.resumeScreen);
				this.resumeScreen = null;
			}
		}
	}
	
	/**
	 * Before the amount is acknowledged the total is computed from parts; after that the entered
	 * amount stands. Callers that subtract prepaidAmount or read extraSum must call this first,
	 * since it updates both.
	 */
	private double computeTotal()
	{
		double result;
		if (!OrderStore.getInstance().isAcknowledged())
		{
			// Base: time fare plus limit in fixed-price mode, otherwise delay fee plus the meter
			// snapshot. With a meter, sumExtras is subtracted here while the loop below adds the
			// extras again.
			double progressAmount = timeFare + ((!fixedPrice) ? (fee + lastTotal) - ((plan != null) ? sumExtras() : 0) : limit);
			// Process metering options
			Vector additiveItems = new Vector();
			Vector baseItems = new Vector();
			double sum = progressAmount;
			// Plain items add their amount. Adjustments are split so that every type-4 adjustment
			// applies to the running sum before the others, and each adjustment sees the sum left
			// by the one before.
			if (!fixedPrice && extras != null)
			{
				Enumeration iterator = extras.elements();
				while (iterator.hasMoreElements())
				{
					Numeric item = (Numeric) iterator.nextElement();
					if (item instanceof RateAdjustment)
					{
						RateAdjustment option = (RateAdjustment) item;
						// Type 4 adjustments are applied first
						if (option.type == 4)
							baseItems.addElement(item);
						else
							additiveItems.addElement(item);
					}
					else
						sum += item.amount;
				}
			}
			// Process selected options
			if (selectedExtras != null)
			{
				Enumeration iterator = selectedExtras.elements();
				while (iterator.hasMoreElements())
				{
					Numeric item = (Numeric) iterator.nextElement();
					if (item instanceof RateAdjustment)
					{
						RateAdjustment option = (RateAdjustment) item;
						if (option.type == 4)
							baseItems.addElement(item);
						else
							additiveItems.addElement(item);
					}
					else
						sum += item.amount;
				}
			}
			Enumeration iterator = baseItems.elements();
			while (iterator.hasMoreElements())
			{
				RateAdjustment option = (RateAdjustment) iterator.nextElement();
				sum += option.apply(sum);
			}
			iterator = additiveItems.elements();
			while (iterator.hasMoreElements())
			{
				RateAdjustment option = (RateAdjustment) iterator.nextElement();
				sum += option.apply(sum);
			}
			// Surcharge
			double total = sum;
			// The surcharge applies to the sum after all extras, and its share is kept for the
			// summary.
			if (surcharge != null)
			{
				this.extraSum = surcharge.apply(total);
				total += this.extraSum;
			}
			// Minimum
			result = Numeric.roundTo((total < minimum ? minimum : total), roundStep, roundMode);
		}
		// Fixed
		else
			result = OrderStore.getInstance().getEnteredAmount();
		// Apply prepayment
		if (hasPrepayment && prepaymentActive && OrderStore.getInstance().isAcknowledged())
		{
			// Example: a 500 total with a 20 percent prepayment gives 100. A fixed 600 is capped
			// to 500.
			this.prepaidAmount = (this.prepaymentMode == ModeConstants.modeOn) ? (this.prepaymentValue) : ((result * this.prepaymentValue) / 100.0);
			if (this.prepaidAmount > result)
				this.prepaidAmount = result;
		}
		return result;
	}
	
	/**
	 * The minimum is rounded the same way as the total so buildReport can compare the two.
	 */
	private double computeMinimumTotal()
	{
		return Numeric.roundTo(minimum, roundStep, roundMode);
	}
	
	/**
	 * Same grouping and order as computeTotal, but only over the order's extras and starting from
	 * zero, so adjustments act on the plain extras alone.
	 */
	private double sumExtras()
	{
		// Process metering options
		Vector additiveItems = new Vector();
		Vector baseItems = new Vector();
		double sum = 0;
		if (extras != null)
		{
			Enumeration iterator = extras.elements();
			while (iterator.hasMoreElements())
			{
				Numeric item = (Numeric) iterator.nextElement();
				if (item instanceof RateAdjustment)
				{
					RateAdjustment option = (RateAdjustment) item;
					// Type 4 adjustments are applied first
					if (option.type == 4)
						baseItems.addElement(item);
					else
						additiveItems.addElement(item);
				}
				else
					sum += item.amount;
			}
		}
		Enumeration iterator = baseItems.elements();
		while (iterator.hasMoreElements())
		{
			sum += ((RateAdjustment) iterator.nextElement()).apply(sum);
		}
		iterator = additiveItems.elements();
		while (iterator.hasMoreElements())
		{
			sum += ((RateAdjustment) iterator.nextElement()).apply(sum);
		}
		return sum;
	}
	
	private static String currencySymbol()
	{
		// Cached after the first non-blank lookup; a blank resource is looked up again on each
		// call.
		if (TextUtil.isBlank(currencySymbol))
		{
			// Localize
			currencySymbol = ResourceStore.getString((short) 80);
		}
		return currencySymbol;
	}
	
	// Show order control screen
	private HostedScreen showOrderScreen(OrderState screen, boolean update)
	{
		// Get next screen
		HostedScreen result = createOrderScreen(screen);
		// Store
		if (update)
		{
			// The stage-4 time is stored only when the caller asks for an update, so handleCommand
			// skips it while a request is pending.
			OrderStore.getInstance().setStage4Time(BinaryUtils.getAdjustedTime());
			OrderStore.getInstance().save();
		}
		// Hide
		if (waitScreen != null)
		{
			screen.removeScreen(waitScreen);
			waitScreen = null;
		}
		// The waiting and countdown screens are removed so going back does not show them.
		if (timeScreen != null)
		{
			screen.removeScreen(timeScreen);
			timeScreen = null;
		}
		// Sync
		if (RequestQueue.hasPending())
			RequestQueue.sendHeartbeat((byte) 30, 0);
		return result;
	}
	
	// Trip screen: the order text with its buttons, or the meter
	private HostedScreen createOrderScreen(OrderState screen)
	{
		int rateApplied = 0;
		String rateText = null;
		// resolveState returns 0 only when it has just dropped the plan. The notice then explains
		// why, with text chosen by setting 67.
		if (resolveState() == 0)
		{
			this.phase = 1;
			this.plan = null;
			rateApplied = 1;
			if (Settings.getInstance().getInt(67) == 0)
				rateText = ResourceStore.getString((short) 92);
			else
				rateText = ResourceStore.getString((short) 93);
		}
		// Open screen
		if (this.phase == 1 || this.plan == null)
		{
			// Reset
			waitStart = BinaryUtils.getAdjustedTime();
			// waitStart is reset each time this screen is built, so handle counts minutes from the
			// latest opening.
			Hashtable buttonMap = new Hashtable();
			buttonMap.put(new Byte((byte) 8), ResourceStore.getString((short) 94));
			buttonMap.put(new Byte((byte) -8), ResourceStore.getString((short) 95));
			orderScreen = new ListScreen(screen, ResourceStore.getString((short) 89), note, CommandManager.buildCommandList(new byte[] {}), (byte) 0, CommandManager.buildCommandList(new byte[] {8, -8}), buttonMap);
			this.phase = 1;
			// Order
			FenmeTorMidlet.getInstance().showScreen(orderScreen, ResourceStore.getString((short) 89));
			if (rateApplied != 0)
				FenmeTorMidlet.getInstance().showNotice(TextUtil.fillPlaceholder(ResourceStore.getString((short) 90), rateText));
		}
		// Meter
		else
		{
			// Create screen
			if (this.meterScreen == null)
				ensureMeterScreen(screen);
			this.phase = 2;
			// orderScreen here is the meter host set by ensureMeterScreen. meterRunning tells the
			// midlet the meter is live.
			FenmeTorMidlet.getInstance().showScreen(orderScreen, ResourceStore.getString((short) 96));
			FenmeTorMidlet.meterRunning = true;
		}
		// Update current state
		this.status = 4;
		return orderScreen;
	}
	
	// Decide whether the meter is used: 1 - no, 2 - yes; 0 - no, its plan dropped just now
	private byte resolveState()
	{
		// Decides only while phase is 0, so the choice holds for the rest of the order unless
		// applyOrder resets phase. Example: plan set, online, setting 67 nonzero and connected
		// gives 2.
		if (phase == 0)
		{
			if (plan == null)
				this.phase = 1;
			else
			{
				if (!offline)
				{
					if (Settings.getInstance().getInt(67) == 0)
					{
						this.phase = 1;
						this.plan = null;
						return 0;
					}
					else if (!ConnectionState.isConnected())
					{
						this.phase = 1;
						this.plan = null;
						return 0;
					}
					else
						this.phase = 2;
				}
				else
					this.phase = 2;
			}
		}
		return this.phase;
	}
	
	private void ensureMeterScreen(OrderState screen)
	{
		if (meterScreen == null)
		{
			// Create
			Hashtable items = new Hashtable();
			items.put(new Byte((byte) 8), ResourceStore.getString((short) 94));
			items.put(new Byte((byte) -8), ResourceStore.getString((short) 95));
			// The meter host becomes the order and active screen and reports closes to handle. It
			// is seeded with elapsed time, the minimum, the extras sum and the delay fee, so a
			// rebuilt meter starts from current values.
			MeterHostScreen created = new MeterHostScreen(screen, this.orderId, this.plan, CommandManager.buildCommandList(new byte[] {8, -8}), items);
			this.meterScreen = created;
			this.orderScreen = created;
			this.activeScreen = created;
			this.meterScreen.setCallback(OrderController.instance);
			this.meterScreen.getMeter().insertPastSegment(elapsed);
			this.meterScreen.getMeter().setMinimumFare(minimum);
			this.meterScreen.getMeter().setExtraFare(sumExtras());
			this.meterScreen.getMeter().setSurcharge(fee);
		}
	}
	
	private boolean hasPrice()
	{
		// The delay counts as priced when either its increment or its start value is nonzero.
		if (delayTariff != null && (!Numeric.approxEquals(delayTariff.increment, 0) || !Numeric.approxEquals(delayTariff.startValue, 0)))
			return true;
		return false;
	}
	
	private HostedScreen createWaitScreen(OrderState screen)
	{
		// The same layout as the pending screen: a countdown to the start followed by a second
		// timer, or one timer counting lateness. Example: start 10:00 and now 10:05 give one timer
		// from 300000.
		Vector inputs = new Vector();
		// Message
		String description = new StringBuffer(String.valueOf('\n')).append(ResourceStore.getString((short) 109)).append(' ').append(BinaryUtils.formatTime(true, startTime)).toString();
		// Compute progress
		final long deltaMillis = startTime - BinaryUtils.getAdjustedTime();
		// Not started yet
		if (deltaMillis >= 0)
		{
			CountdownTimer timerA = new CountdownTimer((byte) 1, ResourceStore.getString((short) 103), deltaMillis, description, (byte) 0, (byte) 1, (byte) 0);
			timerA.addAction((byte) 4, new Integer(1));
			timerA.addAction((byte) 2, null);
			inputs.addElement(timerA);
			inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 107), 1L, description, (byte) 3, (byte) 0, (byte) 1));
		}
		// Late
		else
		{
			inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 107), Math.abs(deltaMillis), description, (byte) 0, (byte) 0, (byte) 1));
		}
		Vector commands = CommandManager.buildCommandList(new byte[] {});
		Vector menu = CommandManager.buildCommandList(new byte[] {});
		// Create
		this.waitScreen = new CountdownScreen(screen, ResourceStore.getString((short) 108), inputs, menu, commands, null);
		// Show
		FenmeTorMidlet.getInstance().showScreen(this.waitScreen, ResourceStore.getString((short) 108));
		// The builder sets status itself, so startMode's earlier assignment is repeated here.
		this.status = 2;
		return this.waitScreen;
	}
	
	private HostedScreen createPendingScreen(OrderState screen)
	{
		Vector inputs = new Vector();
		// Message
		String description = new StringBuffer(String.valueOf('\n')).append(ResourceStore.getString((short) 109)).append(' ').append(BinaryUtils.formatTime(true, startTime)).toString();
		// Compute progress
		final long deltaMillis = startTime - BinaryUtils.getAdjustedTime();
		// Not started yet
		if (deltaMillis >= 0)
		{
			CountdownTimer timerA = new CountdownTimer((byte) 1, ResourceStore.getString((short) 103), deltaMillis, description, (byte) 0, (byte) 1, (byte) 0);
			timerA.addAction((byte) 4, new Integer(1));
			timerA.addAction((byte) 2, null);
			inputs.addElement(timerA);
			inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 107), 1L, description, (byte) 3, (byte) 0, (byte) 1));
		}
		// Late
		else
		{
			inputs.addElement(new CountdownTimer((byte) 1, ResourceStore.getString((short) 107), Math.abs(deltaMillis), description, (byte) 0, (byte) 0, (byte) 1));
		}
		// Create
		this.pendingScreen = new CountdownScreen(screen, ResourceStore.getString((short) 110), inputs, CommandManager.buildCommandList(new byte[] {}), CommandManager.buildCommandList(new byte[] {}), null);
		// Show
		FenmeTorMidlet.getInstance().showScreen(this.pendingScreen, ResourceStore.getString((short) 110));
		// Status 1 is set here for both startMode and stage 1.
		this.status = 1;
		return this.pendingScreen;
	}
	
	// Summary
	private HostedScreen showSummary(OrderState screen)
	{
		if (alert)
		{
			SoundPlayer.play(SoundPlayer.SOUND_4);
		}
		// Zeros stand in for commands that do not apply: 28 without a catalog, 38 without
		// selections, 39 without loyalty.
		summaryScreen = new ListScreen(screen, ResourceStore.getString((short) 111), "", CommandManager.buildCommandList(new byte[] {}), (byte) 0, CommandManager.buildCommandList(new byte[] {34,
				9,
				1,
				(this.items != null && this.items.size() > 0) ? (byte) 28 : (byte) 0,
				(selectedExtras != null && selectedExtras.size() > 0) ? (byte) 38 : (byte) 0,
				(loyalty) ? (byte) 39 : (byte) 0,
				29,
				-6}), null);
		FenmeTorMidlet.getInstance().showScreen(summaryScreen, ResourceStore.getString((short) 111));
		this.status = 6;
		ListScreen controller = summaryScreen;
		TextList textList = controller.textList;
		textList.setScrollMode((byte) 3);
		textList.getRow((byte) 16);
		// With a surcharge, the base and surcharge are shown separately. The call to computeTotal
		// runs before extraSum is subtracted, so both come from the same computation.
		if (surcharge != null && !Numeric.approxEquals(extraSum, 0))
		{
			textList.addTextLine(new StringBuffer(String.valueOf(ResourceStore.getString((short) 112))).append(": ").toString(), -1, 0, -1);
			textList.addTextLine(new StringBuffer().append((new Double(computeTotal() - extraSum)).intValue()).toString(), -1, 1, -1);
			textList.addText(new StringBuffer(String.valueOf(ResourceStore.getString((short) 60))).append('\n').toString());
			textList.addTextLine(new StringBuffer(String.valueOf(ResourceStore.getString((short) 113))).append(": ").toString(), Settings.getInstance().getColor(6, -1), 0, -1);
			textList.addTextLine(new StringBuffer().append(new Double(extraSum).intValue()).toString(), Settings.getInstance().getColor(6, -1), 1, -1);
			textList.addTextLine(new StringBuffer(String.valueOf(ResourceStore.getString((short) 60))).append('\n').toString(), Settings.getInstance().getColor(6, -1),
				0, -1);
			textList.addTextLine(new StringBuffer(String.valueOf(ResourceStore.getString((short) 114))).append(": ").toString(), -1, 0, -1);
		}
		else
		{
			textList.addTextLine(ResourceStore.getString((short) 115), -1, 0, -1);
		}
		// The large figure is the amount due, total minus prepayment, truncated to int and sized
		// to a third of the display height.
		textList.add(new ColoredLabel(-1, new StringBuffer().append((new Double(computeTotal() - prepaidAmount)).intValue()).toString(), MenuCanvas.getDisplayHeight() / 3));
		// Meter details
		if (phase == 2)
		{
			StringBuffer displayedText = new StringBuffer();
			MeterScreen meter = meterScreen.getMeter();
			if (!Numeric.approxEquals(meter.getDistanceFare(), 0))
			{
				displayedText.append(meter.getBilledDistanceUnits()).append(ResourceStore.getString((short) 68));
			}
			// Only nonzero fare parts are listed, joined by plus signs.
			if (!Numeric.approxEquals(meter.getTimeFare(), 0))
			{
				// Separator
				if (displayedText.toString().length() > 0)
					displayedText.append(" + ");
				displayedText.append(meter.getBilledTimeUnits()).append(ResourceStore.getString((short) 80));
			}
			if (!Numeric.approxEquals(meter.getWaitFare(), 0))
			{
				// Separator
				if (displayedText.toString().length() > 0)
					displayedText.append(" + ");
				displayedText.append(meter.getBilledWaitUnits()).append(currencySymbol()).append(' ').append(ResourceStore.getString((short) 116));
			}
			if (displayedText.toString().length() > 0)
			{
				textList.addText("\n");
				textList.addTextLine(displayedText.toString(), -1, 0, -1);
				textList.addText("\n");
			}
		}
		// Prepayment
		if (hasPrepayment)
		{
			textList.addText("\n");
			if (prepaymentActive && OrderStore.getInstance().isAcknowledged())
			{
				textList.addTextLine(TextUtil.fillPlaceholder(ResourceStore.getString((short) 117),
					new StringBuffer(String.valueOf(new Double(prepaidAmount).intValue())).append(" ").append(ResourceStore.getString((short) 60)).append("\n").toString()), -1,
					0, -1);
			}
			if (prepaymentText != null && prepaymentText.length() != 0)
				textList.addTextLine(new StringBuffer(String.valueOf(prepaymentText)).append("\n").toString(), -1, 0, -1);
		}
		// Footer
		textList.addText("\n");
		textList.addTextLine(ResourceStore.getString((short) 118), -1, 0, -1);
		return controller;
	}
	
	// Calculation report
	private String buildReport()
	{
		StringBuffer description = new StringBuffer();
		try
		{
			// Amount already confirmed
			if (OrderStore.getInstance().isAcknowledged())
			{
				description.append(ResourceStore.getString((short) 70)).append("\n\n");
				// Prepayment
				if (hasPrepayment)
				{
					if (prepaymentActive)
					{
						description.append(ResourceStore.getString((short) 70)).append(' ')
							.append(Numeric.toInt(computeTotal()))
							.append(ResourceStore.getString((short) 60)).append("\n").append(ResourceStore.getString((short) 71))
							.append(Numeric.toInt(this.prepaidAmount))
							.append(ResourceStore.getString((short) 60)).append("\n");
					}
					description.append(ResourceStore.getString((short) 69)).append(' ')
						.append(Numeric.toInt(computeTotal() - this.prepaidAmount))
						.append(ResourceStore.getString((short) 60)).append("\n");
					if (prepaymentText != null && prepaymentText.length() != 0)
						description.append(prepaymentText).append("\n");
				}
				else
					description.append(ResourceStore.getString((short) 69)).append(' ').append(Numeric.toInt(computeTotal())).append(ResourceStore.getString((short) 60));
			}
			else
			{
				// Meter
				if (plan != null)
				{
					description.append(ResourceStore.getString((short) 72)).append("\n\n");
					// When the meter total equals a nonzero minimum, only the minimum line is
					// shown.
					MeterScreen meter = meterScreen.getMeter();
					if (Numeric.approxEquals(meter.getTotalFare(), minimum) && !Numeric.approxEquals(minimum, 0))
					{
						description.append(ResourceStore.getString((short) 73)).append(' ').append(Numeric.toInt(meter.getTotalFare())).append(ResourceStore.getString((short) 60))
							.append("\n");
					}
					else
					{
						boolean needsBlankLine = false;
						if (!Numeric.approxEquals(fee, 0))
						{
							description.append(ResourceStore.getString((short) 74))
								.append(':').append(' ')
								.append(Numeric.toInt(fee))
								.append(ResourceStore.getString((short) 60)).append(' ').append('(').append(Numeric.toInt(feeTotal))
								.append(ResourceStore.getString((short) 80)).append(" * ").append(delayTariff.increment).append(ResourceStore.getString((short) 60)).append(')')
								.append("\n");
							needsBlankLine = true;
						}
						if (!Numeric.approxEquals(meter.getDistanceFare(), 0))
						{
							description.append(ResourceStore.getString((short) 77)).append(' ').append(Numeric.toInt(meter.getDistanceFare())).append(ResourceStore.getString((short) 60)).append(' ')
								.append('(');
							if (plan.freeDistance > 0)
								description.append(plan.freeDistance).append(ResourceStore.getString((short) 68))
									.append("")
									.append('+');
							// Billed units less free units, floored at zero. Example: 12 billed
							// and 3 free print 3+9 times the price per step.
							int firstToBill;
							description.append("")
									.append((firstToBill = meter.getBilledDistanceUnits() - plan.freeDistance) >= 0 ? firstToBill : 0)
									.append(" * ")
									.append(meter.getTariff().distancePrice).append('/').append(meter.getTariff().distanceStep).append(')')
									.append("\n");
							needsBlankLine = true;
						}
						if (!Numeric.approxEquals(meter.getTimeFare(), 0))
						{
							description.append(ResourceStore.getString((short) 78)).append(' ')
								.append(Numeric.toInt(meter.getTimeFare()))
								.append(ResourceStore.getString((short) 60)).append(' ').append('(');
							if (plan.freeMinutes > 0)
								description.append(plan.freeMinutes).append(ResourceStore.getString((short) 80)).append(' ').append('+');
							int countToBill;
							description.append((countToBill = meter.getBilledTimeUnits() - plan.freeMinutes) >= 0 ? countToBill : 0)
								.append(" * ")
								.append(meter.getTariff().timePrice).append('/').append(meter.getTariff().timeStep).append(')')
								.append("\n");
							needsBlankLine = true;
						}
						if (!Numeric.approxEquals(meter.getWaitFare(), 0))
						{
							description.append(ResourceStore.getString((short) 75))
								.append(' ')
								.append(Numeric.toInt(meter.getWaitFare()))
								.append(ResourceStore.getString((short) 60)).append(' ').append('(').append(meter.getBilledWaitUnits())
								.append(ResourceStore.getString((short) 80)).append(" * ").append(meter.getTariff().waitPrice).append(ResourceStore.getString((short) 60)).append(')')
								.append("\n");
							needsBlankLine = true;
						}
						if (needsBlankLine)
							description.append("\n");
					}
				}
				else
				{
					// Without a meter, the rounded total is compared with the rounded minimum to
					// decide whether only the minimum is shown.
					if (Numeric.approxEquals(computeTotal(), computeMinimumTotal()) && !Numeric.approxEquals(minimum, 0))
					{
						description.append(ResourceStore.getString((short) 73)).append(' ').append(Numeric.toInt(computeTotal())).append(ResourceStore.getString((short) 60))
							.append("\n");
					}
					else
					{
						if (!Numeric.approxEquals(fee, 0))
						{
							description.append(ResourceStore.getString((short) 74))
								.append(':').append(' ')
								.append(Numeric.toInt(fee))
								.append(ResourceStore.getString((short) 60)).append(' ').append('(').append(Numeric.toInt(feeTotal))
								.append(ResourceStore.getString((short) 80)).append(" * ").append(delayTariff.increment).append(ResourceStore.getString((short) 60)).append(')')
								.append("\n");
						}
						// Time fare
						if (!Numeric.approxEquals(this.timeFare, 0))
						{
							description.append(ResourceStore.getString((short) 75))
								.append(' ')
								.append(Numeric.toInt(this.timeFare))
								.append(ResourceStore.getString((short) 60)).append(' ').append('(')
								.append(elapsed / 60000)
								.append(ResourceStore.getString((short) 80)).append(" * ").append(Numeric.toInt(tariff.increment)).append(ResourceStore.getString((short) 60)).append(')')
								.append("\n");
						}
					}
				}
				// Extras
				boolean hasMarked = false;
				if (!Numeric.approxEquals(computeTotal(), computeMinimumTotal()) || Numeric.approxEquals(minimum, 0))
				{
					Vector additiveItems = new Vector();
					Vector baseItems = new Vector();
					if ((plan == null || !Numeric.approxEquals(meterScreen.getMeter().getTotalFare(), minimum) || Numeric.approxEquals(minimum, 0)) && extras != null)
					{
						Enumeration iterator = extras.elements();
						while (iterator.hasMoreElements())
						{
							Numeric item = (Numeric) iterator.nextElement();
							if (item instanceof RateAdjustment)
							{
								RateAdjustment option = (RateAdjustment) item;
								if (option.type == 4)
									baseItems.addElement(item);
								else
									additiveItems.addElement(item);
							}
							else
								description.append(item.label).append(": ").append(new Double(item.amount).intValue()).append(ResourceStore.getString((short) 60)).append("\n");
						}
					}
					// Selected items
					if (selectedExtras != null)
					{
						// Selected items are marked with (*), and a footer explaining the mark is
						// added only when any were selected.
						hasMarked = (selectedExtras.size() > 0);
						Enumeration iterator = selectedExtras.elements();
						while (iterator.hasMoreElements())
						{
							Numeric item = (Numeric) iterator.nextElement();
							if (item instanceof RateAdjustment)
							{
								RateAdjustment option = (RateAdjustment) item;
								if (option.type == 4)
									baseItems.addElement(item);
								else
									additiveItems.addElement(item);
							}
							else
							{
								description.append("(*)")
									.append(item.label).append(": ")
									.append(new Double(item.amount).intValue())
									.append(ResourceStore.getString((short) 60)).append("\n");
							}
						}
					}
					Enumeration iterator = baseItems.elements();
					while (iterator.hasMoreElements())
					{
						Numeric option = (RateAdjustment) iterator.nextElement();
						description.append("(*)")
							.append(option.label).append(": ")
							.append(new Double(option.amount).intValue())
							.append(ResourceStore.getString((short) 60)).append("\n");
					}
					iterator = additiveItems.elements();
					while (iterator.hasMoreElements())
					{
						Numeric option = (RateAdjustment) iterator.nextElement();
						description.append("(*)")
							.append(option.label).append(": ")
							.append(new Double(option.amount).intValue())
							.append(ResourceStore.getString((short) 60)).append("\n");
					}
				}
				description.append("\n");
				if (hasPrepayment)
				{
					// Separator
					description.append("\n");
					if (prepaymentActive && OrderStore.getInstance().isAcknowledged())
					{
						description.append(ResourceStore.getString((short) 79))
							.append(' ')
							.append(Numeric.toInt(computeTotal()))
							.append(ResourceStore.getString((short) 60)).append("\n")
							.append(ResourceStore.getString((short) 71)).append(' ').append(Numeric.toInt(this.prepaidAmount))
							.append(ResourceStore.getString((short) 60)).append("\n");
					}
					description.append(ResourceStore.getString((short) 69)).append(' ')
						.append(Numeric.toInt(computeTotal() - this.prepaidAmount))
						.append(ResourceStore.getString((short) 60)).append("\n");
					if (prepaymentText != null && prepaymentText.length() != 0)
						description.append(prepaymentText).append("\n");
				}
				else
				{
					description.append(ResourceStore.getString((short) 69)).append(' ').append(Numeric.toInt(computeTotal())).append(ResourceStore.getString((short) 60));
				}
				// Footer
				if (hasMarked)
				{
					description.append("\n");
					description.append("(*)").append(' ').append("-").append(' ').append(ResourceStore.getString((short) 81));
				}
			}
		}
		// Handle error
		catch (Exception exception)
		{
			// Report
			ErrorLog.reportError(ResourceStore.getString((short) 81), exception);
		}
		return description.toString();
	}
	
	// Open the first screen of the order
	public final HostedScreen startMode(OrderState screen)
	{
		// Start mode 2 opens the waiting screen directly, mode 0 opens the pending screen, and
		// other modes go through openScreen with update set, which also stores stage times.
		boolean delayedStart = false;
		if (screen.getStartMode() != 0)
		{
			delayedStart = (screen.getStartMode() == 2);
		}
		// Create screen
		if (delayedStart)
		{
			this.status = 2;
			return createWaitScreen(screen);
		}
		else if (screen.getStartMode() != 0)
			return openScreen(screen.getStartMode(), screen, true);
		else
		{
			status = 1;
			return createPendingScreen(screen);
		}
	}
	
	// Handle closed screen
	public final void handle(HostedScreen screen)
	{
		// Resume
		if (this.infoScreen != null && screen == this.infoScreen)
		{
			// Closing the delay message opens the order screen and stores the stage-4 time.
			this.showOrderScreen((OrderState) infoScreen.host, true);
			infoScreen = null;
		}
		else if (this.status == 6 && screen == this.addExtraScreen)
		{
			// Types 0, 3 and 4 are added as copies at once. Types 1 and 2 need a value, so the
			// editor opens and the summary waits for it to close. A cancelled choice just rebuilds
			// the summary.
			boolean enabled = false;
			if (this.addExtraScreen.getSelectedIndex() != -1)
			{
				if (selectedExtras == null)
					selectedExtras = new Vector();
				Numeric item = (Numeric) this.items.elementAt(this.addExtraScreen.getSelectedIndex());
				if (item.type == 0)
				{
					enabled = true;
					selectedExtras.addElement((item.self()));
				}
				// Value input
				else if (item.type == 1)
				{
					// Remember index
					this.selectedIndex = this.addExtraScreen.getSelectedIndex();
					showItemEditor(screen.host, item.index, ResourceStore.getString((short) 121));
					addExtraScreen = null;
					return;
				}
				// Value input
				else if (item.type == 2)
				{
					// Remember index
					this.selectedIndex = this.addExtraScreen.getSelectedIndex();
					showItemEditor(screen.host, item.index, ResourceStore.getString((short) 120));
					addExtraScreen = null;
					return;
				}
				else if (item.type == 4)
				{
					enabled = true;
					selectedExtras.addElement((item.self()));
				}
				else if (item.type == 3)
				{
					enabled = true;
					selectedExtras.addElement((item.self()));
				}
			}
			addExtraScreen = null;
			if (enabled)
			{
				// Notify
				syncItems();
			}
			// Resume
			screen = showSummary((OrderState) screen.host);
		}
		// Remove selected item
		else if (status == 6 && screen == removeExtraScreen)
		{
			boolean enabled = false;
			if (removeExtraScreen.getSelectedIndex() != -1)
			{
				// The loop breaks right after removing, so the enumeration is not advanced over
				// the changed vector.
				int selected = removeExtraScreen.getSelectedIndex();
				Enumeration iterator = selectedExtras.elements();
				Numeric item = null;
				while (iterator.hasMoreElements())
				{
					item = (Numeric) iterator.nextElement();
					if (item.index == selected)
					{
						selectedExtras.removeElement(item);
						enabled = true;
						break;
					}
				}
			}
			removeExtraScreen = null;
			if (enabled)
			{
				// Notify
				syncItems();
			}
			// Resume
			screen = showSummary((OrderState) screen.host);
		}
		// Number input
		else if (status == 6 && screen == numberScreen)
		{
			// selectedExtras exists here because the add branch creates it before opening the
			// editor. A parse failure is logged and nothing is added, but amounts are still saved
			// and the summary rebuilt.
			LinearExtra item = (LinearExtra) ((LinearExtra) (items.elementAt(selectedIndex))).self();
			try
			{
				item.computeValue(Double.parseDouble((String) numberScreen.getFieldValue(0)));
				selectedExtras.addElement(item);
			}
			// Handle error
			catch (Exception exception)
			{
				// Report
				ErrorLog.reportError(ResourceStore.getString((short) 122), exception);
			}
			// Notify
			syncItems();
			// Resume
			screen = showSummary((OrderState) screen.host);
		}
		// Count waiting minutes
		else if (screen == this.orderScreen && this.meterScreen == null)
		{
			if (waitStart != 0)
			{
				// Whole minutes only. Example: 150 s adds 2. waitStart is zeroed so a second close
				// without reopening adds nothing.
				waitMinutes += (BinaryUtils.getAdjustedTime() - waitStart) / 60000;
				waitStart = 0;
			}
		}
		// Save meter state
		else if (this.status == 4 && screen == meterScreen)
		{
			// The meter state is saved first, then command 18 takes the transition to the summary.
			if (meterScreen.getMeter() != null)
				persist(false);
			handleCommand((byte) 18, screen.host);
		}
		// Resume time counter
		else if (screen == timerScreen)
		{
			// Example: elapsed 1 plus 300000 ms gives 5.0000167 minutes for the tariff.
			this.elapsed += (int) (BinaryUtils.getAdjustedTime() - resumeTime);
			if (tariff != null)
			{
				double minutesValue;
				if ((minutesValue = (this.elapsed / 60000.0)) > 0)
				{
					this.timeFare = tariff.valueAt(minutesValue);
				}
				else
					this.timeFare = 0;
			}
		}
		// Entered amount
		else if (screen == amountForm)
		{
			// Only a back action with a String field is evaluated; text that fails to parse counts
			// as 0. The amount is accepted when it is at least the threshold after rounding, which
			// marks the order acknowledged; otherwise the summary returns with a message naming
			// the threshold.
			if (((FormScreen) screen).isBackRequested())
			{
				Object rawValue;
				if ((rawValue = ((FormScreen) screen).getFieldValue(0)) != null && rawValue instanceof String)
				{
					double totalValue = 0;
					try
					{
						// Parse
						totalValue = Double.parseDouble((String) rawValue);
					}
					catch (Throwable error)
					{
						totalValue = 0;
					}
					double currentValue = Numeric.roundTo(totalValue, roundStep, roundMode);
					// Accept
					if (Numeric.approxEquals(currentValue, threshold) || currentValue > threshold)
					{
						OrderStore.getInstance().markAcknowledged(true);
						OrderStore.getInstance().setEnteredAmount(currentValue);
						screen = showSummary((OrderState) screen.host);
					}
					// Below threshold
					else
					{
						screen = showSummary((OrderState) screen.host);
						FenmeTorMidlet.showInfo(TextUtil.fillPlaceholder(ResourceStore.getString((short) 123), threshold + " " + ResourceStore.getString((short) 60)));
					}
				}
			}
			else
				// Resume
				screen = showSummary((OrderState) screen.host);
		}
	}
	
	// Synchronize options
	private void syncItems()
	{
		// computeTotal runs before prepaidAmount is read, so the stored prepayment matches the
		// stored amount due.
		OrderStore.getInstance().setAmountDue(computeTotal() - prepaidAmount);
		OrderStore.getInstance().setPrepaidAmount(this.prepaidAmount);
		OrderStore.getInstance().setEntries(this.selectedExtras);
		OrderStore.getInstance().save();
	}
	
	// Item value input
	private void showItemEditor(ScreenState screen, int index, String caption)
	{
		Vector inputs = new Vector();
		// The item's index identifies the input field, which starts at 0.
		inputs.addElement(new TextInput(index, (byte) 0, caption.toLowerCase(), new Integer(0)));
		// Create
		numberScreen = new FormScreen(screen
			, new StringBuffer(String.valueOf(ResourceStore.getString((short) 124))).append(':').append(' ').append(caption.toLowerCase()).toString(), false, inputs, false);
		numberScreen.setCallback(OrderController.instance);
		// Show
		FenmeTorMidlet.getInstance().showScreen(numberScreen, ResourceStore.getString((short) 124));
	}
	
	// Set rules
	public final void setRules(Vector items)
	{
		// Replaces all rules. A command listed twice keeps the later entry, since Hashtable.put
		// overwrites.
		this.rules.clear();
		if (items != null)
		{
			Enumeration iterator = items.elements();
			while (iterator.hasMoreElements())
			{
				RuleEntry entry = (RuleEntry) iterator.nextElement();
				TextResource rule = new TextResource(entry.needsConnection, entry.reported, entry.link);
				this.rules.put(new Byte(entry.command), rule);
			}
		}
	}
	
	// Set URLs
	public final void setUrls(Vector items)
	{
		// Replaces all links. Codes are cast to byte to match the keys handleCommand looks up.
		this.urls.clear();
		if (items != null)
		{
			Enumeration iterator = items.elements();
			while (iterator.hasMoreElements())
			{
				TextLabelItem entry = (TextLabelItem) iterator.nextElement();
				this.urls.put(new Byte((byte) entry.code), entry.text);
			}
		}
	}
	
	public final void setItems(Vector value)
	{
		// Elements are copied into the existing vector, so the caller's vector is not kept.
		this.items.removeAllElements();
		if (value != null)
		{
			Enumeration iterator = value.elements();
			while (iterator.hasMoreElements())
			{
				this.items.addElement(iterator.nextElement());
			}
		}
	}
	
	public final void setLocked(boolean value)
	{
		this.offline = value;
	}
	
	// Save when the amount changed
	public final void refresh()
	{
		// Nothing is saved before an order starts. Example: a limit of 300 and an amount due of
		// 320 trigger a send; in the summary every call sends.
		if (status == 0)
			return;
		if (!Numeric.approxEquals(this.limit, computeTotal() - this.prepaidAmount)
			|| status == 6)
		{
			this.persist(true);
		}
	}
	
	// Save state
	private void persist(boolean send)
	{
		OrderStore store = OrderStore.getInstance();
		// A send is skipped once stage 7 is marked, while a save without sending always runs.
		if (!store.isStage7Ready() || !send)
		{
			if (this.plan != null && this.meterScreen != null && this.meterScreen.getMeter() != null)
				this.lastTotal = meterScreen.getMeter().getTotalFare();
			store.setEntries(selectedExtras);
			store.setAmountDue(computeTotal() - this.prepaidAmount);
			store.setPrepaidAmount(this.prepaidAmount);
			store.setDelayFee(fee);
			// Free delay minutes are the total less the paid ones. Example: 20 total and 10 paid
			// give 10.
			store.setFreeDelayMinutes((new Double(new Long(totalMinutes - (new Double(feeTotal)).intValue()).doubleValue()))
				.intValue());
			store.setPaidDelayMinutes((new Double(feeTotal).intValue()));
			store.setMetered(this.plan != null);
			store.setMeterTotal(lastTotal);
			// Timer minutes are rounded with the time tariff's step when there is one, otherwise
			// truncated.
			store.setTimerMinutes((new Double(((this.tariff != null) ? Numeric.roundTo(this.elapsed / 60000.0, this.tariff.inputStep, this.tariff.inputMode) : (this.elapsed / 60000.0))).intValue()));
			store.setWaitMinutes(this.waitMinutes);
			// Meter values
			if (this.plan != null && this.meterScreen != null)
			{
				store.setMeterTimeFare(this.meterScreen.getMeter().getTimeFare());
				store.setMeterDistanceFare(this.meterScreen.getMeter().getDistanceFare());
				store.setMeterWaitFare(this.meterScreen.getMeter().getWaitFare());
			}
			store.setLimit(this.limit);
			// Completed
			if (send)
				store.markStage7(true);
			store.save();
			store.sendPending();
		}
	}
	
	public final void onCommand(byte command, int orderNo)
	{
		ScreenState screen;
		// Commands apply only on an OrderState with an active order. A wrong order number is
		// answered with code 2, and no active order with code 3, each carrying the current id and
		// status.
		if ((screen = (FenmeTorMidlet.getInstance().getStateManager().getCurrentState())) instanceof OrderState && this.status != 0)
		{
			// Validate
			if (orderNo != orderId)
			{
				ActionDispatcher.enqueueDirect(new OrderStateReply((byte) 2, orderId, this.status));
				return;
			}
			// Stop meter
			if (this.status == 4 && this.plan != null && this.meterScreen != null && command == 6)
			{
				// Command 6 during a metered trip only stops the meter; other commands are used as
				// the stage to open.
				meterScreen.getMeter().stop();
				return;
			}
			// Open
			this.openScreen(command, (OrderState) screen, true);
		}
		else
			ActionDispatcher.enqueueDirect(new OrderStateReply((byte) 3, orderId, this.status));
	}
	
	public final void setFee(int newfee)
	{
		// The server sends paid delay minutes, kept in feeTotal, which stage 4 and the report
		// treat as minutes.
		this.feeTotal = (new Integer(newfee)).doubleValue();
	}
	
	public final void setTimeMinutes(int minutes)
	{
		// Computed in int, exact up to 35791 minutes. The tariff is read at the whole minutes
		// given, not at elapsed.
		this.elapsed = minutes * 1000 * 60;
		if (this.tariff != null)
			this.timeFare = tariff.valueAt(minutes);
	}
	
	public final void setFreeMode(boolean value)
	{
		this.freeMode = value;
	}
	
	public final void setFixedPrice(boolean value)
	{
		this.fixedPrice = value;
	}
	
	public final void setLoyalty(boolean value)
	{
		this.loyalty = value;
	}
	
	public final void setThreshold(double value)
	{
		this.threshold = value;
	}
	
	public final void setAlert(boolean value)
	{
		this.alert = value;
	}
	
	public final void setPrepayment(String text, byte mode, double value, boolean active, int code)
	{
		// Marks a prepayment as present until reset, even if it is not active.
		this.hasPrepayment = true;
		this.prepaymentText = text;
		this.prepaymentMode = mode;
		this.prepaymentValue = value;
		this.prepaymentActive = active;
	}
	
	// Sync order
	public final void applyOrder(OrderPacket order)
	{
		// Updates are ignored once the summary is open, and a packet for another order only
		// produces a diagnostic.
		if (this.status == 6)
			return;
		if (this.orderId != order.getCount())
		{
			ActionDispatcher.enqueueDirect(new DiagnosticReport((byte) 2, "\u041f\u0440\u0438\u0448\u043b\u043e \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043f\u043e \u0437\u0430\u043a\u0430\u0437\u0443 (" + order.getCount() + "), \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u044e\u0449\u0435\u043c\u0443 \u0441 \u0442\u0435\u043a\u0443\u0449\u0438\u043c (" + this.orderId + "" + RequestQueue.getId() + ")"));
			return;
		}
		// Meter was active
		boolean meterRunning = false;
		// The meter total and the amount due are captured before any field changes, so the
		// difference can be reported afterwards.
		if (plan != null && meterScreen != null && meterScreen.getMeter() != null)
		{
			lastTotal = meterScreen.getMeter().getTotalFare();
			meterRunning = true;
		}
		// Cost before the change
		double costBefore = computeTotal() - this.prepaidAmount;
		this.note = order.getHeading();
		this.limit = order.getXPos();
		this.minimum = order.getYPos();
		this.plan = order.getTariff();
		if (order.isReady())
		{
			this.surcharge = new RateAdjustment(-1, order.getName(), (byte) 3, order.getKind(), order.getParam(), true);
		}
		else
			this.surcharge = null;
		// Options
		Vector items = order.getPoints();
		if (items != null)
		{
			if (this.extras != null)
				this.extras.removeAllElements();
			for (int i = 0; i < items.size(); ++i)
			{
				this.addExtra((Numeric) items.elementAt(i));
			}
		}
		else if (this.extras != null)
			this.extras.removeAllElements();
		this.delayTariff = order.getStartCurve();
		// setTariff prices the old elapsed, then setTimeMinutes sets the new time and prices it
		// again, so the final timeFare follows the packet's minutes.
		this.setTariff(order.getEndCurve());
		this.setFee(order.getHeight());
		this.setTimeMinutes(order.getWidth());
		this.freeMode = order.isFlagA();
		this.fixedPrice = order.isFlagB();
		this.loyalty = order.isFlag();
		this.threshold = order.getScale();
		this.alert = order.isFlagC();
		if (order.hasExtra())
		{
			this.setPrepayment(order.getTag(), order.getStyle(), order.getWeight(), (order.getCode() == 0), order.getCode());
		}
		// Update meter
		if (meterRunning)
		{
			// A running meter takes the new tariff, minimum, extras and fee in place.
			this.meterScreen.getMeter().setTariff(order.getTariff());
			this.meterScreen.getMeter().setMinimumFare(minimum);
			this.meterScreen.getMeter().setExtraFare(sumExtras());
			this.meterScreen.getMeter().setSurcharge(fee);
		}
		this.lastTotal = 0;
		ScreenState screen = FenmeTorMidlet.getInstance().getStateManager().getCurrentState();
		if (this.plan != null)
		{
			if (!meterRunning)
			{
				if (screen instanceof OrderState)
				{
					// A plan arriving while no meter runs sends resolveState back to phase 0, and
					// in status 4 the order screen is rebuilt so the meter can start.
					this.phase = 0;
					if (this.status == 4)
						this.createOrderScreen((OrderState) orderScreen.host);
				}
			}
			if (this.meterScreen != null && this.meterScreen.getMeter() != null)
			{
				this.lastTotal = meterScreen.getMeter().getTotalFare();
			}
		}
		else
		{
			// Without a plan the meter reference is dropped, and in status 4 the order screen is
			// rebuilt without it.
			this.meterScreen = null;
			if (this.status == 4)
			{
				this.phase = 0;
				this.createOrderScreen((OrderState) orderScreen.host);
			}
		}
		double cost = computeTotal() - this.prepaidAmount;
		// Notify about a changed amount
		if (Math.abs(cost - costBefore) > 1)
		{
			// Changes of one unit or less pass without a sound or notice.
			SoundPlayer.play(SoundPlayer.SOUND_3);
			FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short) 129));
		}
	}
	
	public final void onResult(Packet request, boolean success)
	{
		// Only replies to cancel commands 8 and -8 are handled; success and failure each show a
		// five-second popup with their own text.
		if (request instanceof ActionRequest && (((ActionRequest) request).getAction() == 8 || ((ActionRequest) request).getAction() == -8))
		{
			if (success)
			{
				FenmeTorMidlet application = FenmeTorMidlet.getInstance();
				DelayedAction action = new DelayedAction(FenmeTorMidlet.getInstance().getEngine(), ResourceStore.getString((short) 130), 5000L, true);
				application.showPopup(action);
				return;
			}
			FenmeTorMidlet application = FenmeTorMidlet.getInstance();
			DelayedAction action = new DelayedAction(FenmeTorMidlet.getInstance().getEngine(), ResourceStore.getString((short) 131), 5000L, true);
			application.showPopup(action);
		}
	}
}
