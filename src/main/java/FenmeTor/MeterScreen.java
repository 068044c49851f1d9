/*
 * Runs a taxi fare meter on a menu canvas: a repeating one-second timer drives updateFare, GPS
 * fixes feed onLocationUpdate, and menu commands open and close waiting periods. Billing time is
 * split into segments, closed ones kept in segments and one open in currentSegment, and each
 * segment's kind chooses how its share is priced. updateFare adds up the time, wait and distance
 * charges and also moves the open segment between distance and time kinds, based on speed
 * thresholds held for a set number of seconds or on losing the GPS fix. The tick, the GPS distance
 * update and stop all change currentSegment while holding lock. The constructor calls start, and
 * stop closes the open segment and ends ticking.
 */
package FenmeTor;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.TimeSegment;
import unnamed.FixedSegment;
import unnamed.RequestQueue;
import unnamed.ScheduledTask;
import unnamed.WaitSegment;
import unnamed.MenuCanvas;
import unnamed.BinaryUtils;
import unnamed.Tariff;
import unnamed.GpsFix;
import unnamed.FareException;
import unnamed.MinuteTimer;
import unnamed.Numeric;
import unnamed.DistanceSegment;
import unnamed.SegmentFont;
import unnamed.TextUtil;
import unnamed.ResourceStore;
import unnamed.ItemLabel;

/**
 * Represents a taxi fare meter.  It processes GPS input and creates a breakdown
 * of elapsed time, distance traversed and still time.
 */
public final class MeterScreen extends MenuCanvas implements CommandHandler, CommandListener {
  /**
   * Static, so every instance shares one timer; start, stop and release each cancel whatever timer
   * is currently stored here.
   */
  private static Timer tickTimer;
  // fare segments
  private Vector segments = null;
  /**
   * The open segment; isActive and all fare work depend on it being non-null, and stop sets it to
   * null.
   */
  private MeterSegment currentSegment = null;
  /**
   * Set true when a new valid position arrives, and false on an invalid position or a fix timeout.
   */
  private boolean hasFix;
  /**
   * Latest averaged GPS speed, compared against tariff.stopSpeed and tariff.moveSpeed on each
   * tick.
   */
  private double speed;

  // tariff based fare
  private double fare = 0.0;
  /**
   * Floor applied both to the painted amount and to getTotalFare.
   */
  private double minimumFare = 0.0;
  private double extraFare = 0.0;
  /**
   * Added only to the painted amount; getTotalFare leaves it out.
   */
  private double surcharge = 0.0;

  private Command startWaitCommand;
  private Command stopWaitCommand;

  private Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int labelHeight = labelFont.getHeight();

  private Font valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int valueHeight = valueFont.getHeight();

  private Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private int headerHeight = headerFont.getHeight();

  private String tariffTitle = "";

  // GPS position stuff
  private Double lastLatitude;
  private Double lastLongitude;

  // stays 0 until a position update is accepted
  private long   lastFixTime = 0L;

  private Tariff tariff;

  /**
   * -1 means no order; with it, isActive is false and GPS and wait handling do nothing.
   */
  private int    orderId;

  /**
   * Set by stop so that later type 11 ticks skip updateFare.
   */
  private boolean stopped;

  private Hashtable extraCommands;

  /**
   * Maps the commands placed on this menu to the commands they stand for; commandAction translates
   * through it before dispatching.
   */
  private Hashtable localCommands;

  /**
   * Kind of the segment that was open when waiting began; the stop-wait branch rebuilds a segment
   * of this kind.
   */
  private byte lastSegmentType;

  /**
   * Guards against starting a wait twice or stopping one that is not running.
   */
  private boolean waiting;

  /**
   * Receives every command this screen does not dispatch as a main command, after local handling.
   */
  private CommandListener hostListener;

  /**
   * Start times of unbroken slow or fast runs; 0 means no run is being counted.
   */
  private long stillSince = 0L, movingSince = 0L;

  /**
   * Synchronize event processing and rendering
   */
  private Object lock = new Object();

  public final Tariff getTariff(){
    return tariff;
  }

  /**
   * Recomputes the fare at once, so the stored fare reflects the new tariff without waiting for
   * the next tick.
   */
  public final void setTariff(Tariff newTariff){
    tariff = newTariff;
    updateFare();
  }

  /**
   * tariff must be non-null, because its text is read before anything else.
   */
  public MeterScreen(int orderId, Tariff tariff, Vector commands, Hashtable extraCommands){
    super(tariff.text);
    tariffTitle = tariff.text;

    this.tariff = tariff;
    this.extraCommands = extraCommands;

    localCommands = new Hashtable();

    startWaitCommand = new Command(ResourceStore.getString((short) 150),Command.ITEM,0);
    stopWaitCommand = new Command(ResourceStore.getString((short) 151),Command.ITEM,0);

    // Adds byte 18 to the menu list; getToggleCommand resolves the same byte, so the toggle
    // command handled in commandAction is part of this menu.
    commands.addElement(new Byte((byte) 18));

    CommandManager.addCommandsToMenu(this, (byte) 2, (byte) 4, commands, extraCommands, localCommands);

    CommandManager.applyThemeTo(this, true, -1, true);
    segments = new Vector();
    speed = 0;
    hasFix = false;
    super.setCommandListener(this);

    // start() needs startWaitCommand and stopWaitCommand already built, because it rearranges the menu
    // with them.
    start(orderId, tariff);
  }

  private String speedText(){
    return TextUtil.formatDecimal(speed, 2);
  }

  /**
   * The toggle command stops the meter and is still passed on to hostListener afterwards. Commands
   * mapped in localCommands are swapped for their targets before the main-command check.
   */
  public final void commandAction(Command c, Displayable d) {
    if (c == getToggleCommand()){
      stop();
    }
    else {
      Object oc;
      if ((oc = localCommands.get(c)) != null){
        c = (Command)oc;
      }
      // Main commands are dispatched and return early, so hostListener never sees them.
      if (CommandManager.isMainCommand(c)){
        CommandManager.dispatchCommand(c);
        return;
      }
      // Starting a wait moves stopWait into slot 1 and the toggle into slot 4; stopping reverses
      // this, giving the same layout start builds.
      if (c == startWaitCommand){
        if (!waiting){
          try {
            removeCommand(startWaitCommand);
            setCommand(stopWaitCommand, (byte) 3);
            removeCommand(startWaitCommand);
            removeCommand(getToggleCommand());
            setCommand(stopWaitCommand, (byte) 1);
            setCommand(getToggleCommand(), (byte) 4);
            // Closes the running segment and opens a WaitSegment. The previous kind is saved so the
            // stop command can resume it.
            if (orderId != -1 && currentSegment != null){
              lastSegmentType = currentSegment.getKind();
              currentSegment.endTime = BinaryUtils.getAdjustedTime();
              segments.addElement(currentSegment);
              currentSegment = new WaitSegment(orderId, tariff.waitPrice, tariff.waitStep);
              speedText();
            }
          }
          finally {
            // Set in finally so the waiting flag flips even if a menu change throws.
            waiting = true;
          }
        }
      }
      else if (c == stopWaitCommand){
        if (waiting){
          try {
            removeCommand(stopWaitCommand);
            removeCommand(getToggleCommand());
            setCommand(startWaitCommand, (byte) 4);
            setCommand(getToggleCommand(), (byte) 1);
            // The closed segment is timestamped now and kept, so its time still counts toward its
            // kind's totals.
            if (orderId != -1 && currentSegment != null){
              currentSegment.endTime = BinaryUtils.getAdjustedTime();
              segments.addElement(currentSegment);
              // resume the segment kind that was active before the start command
              switch(lastSegmentType){
              case 1:
                currentSegment = new TimeSegment(orderId, tariff.timePrice, tariff.timeStep);
                break;
              case 2:
                currentSegment = new DistanceSegment(orderId, tariff.distancePrice, tariff.distanceStep);
                break;
              case 4:
                currentSegment = new FixedSegment(orderId, tariff.valueA);
                break;
              case 5:
                currentSegment = new MinuteTimer(orderId, tariff.valueB);
                break;
              }
              speedText();
            }
          }
          finally {
            waiting = false;
          }
        }
      }
    }
    if (hostListener != null){
      hostListener.commandAction(c, d);
    }
  }

  public final void setHostListener(CommandListener l){
    this.hostListener = l;
  }

  protected final int itemCount(){
    return 0;
  }

  protected final void drawItem(int pos, ItemLabel service){
  }

  /**
   * Totals only the kind of the open segment. Closed segments of that kind add endTime minus
   * startTime, or amount for kind 2, and the open one adds its live part. Example: closed kind 1
   * segments of 60000 and 30000 ms, plus a current one started 15000 ms ago, give 105000 ms
   * formatted as a duration.
   */
  private String buildStatsText(){
    if (currentSegment == null){
      return "";
    }
    long elapsedTime = 0, stillTime = 0;
    int time = 0;
    double distance = 0;

    byte kind = currentSegment.getKind();
    for (int i = 0; i < segments.size(); i++){
      MeterSegment f = (MeterSegment) segments.elementAt(i);

      if (f.getKind() == kind){
        switch (kind){
        case 1:
          elapsedTime += f.endTime-f.startTime;
          break;
        case 2:
          distance += f.amount;
          break;
        case 3:
          stillTime += f.endTime-f.startTime;
          break;
        case 5:
          time += (f.endTime-f.startTime);
          break;
        }
      }
    }
    switch (kind){
    case 1:
      elapsedTime += BinaryUtils.getAdjustedTime() - currentSegment.startTime;
      break;
    case 2:
      distance += currentSegment.amount;
      break;
    case 3:
      stillTime += BinaryUtils.getAdjustedTime() - currentSegment.startTime;
      break;
    case 5:
      time += (BinaryUtils.getAdjustedTime() - currentSegment.startTime);
      break;
    }
    switch (kind){
    case 1:
      return TextUtil.formatDuration(elapsedTime, true, true, false)+" "+ResourceStore.getString((short) 80);
    case 2:
      return TextUtil.formatDecimal(distance, 3)+" "+ResourceStore.getString((short) 68);
    case 3:
      return TextUtil.formatDuration(stillTime, true, true, false)+" "+ResourceStore.getString((short) 80);
    case 5:
      return TextUtil.formatDuration(time, true, true, false)+" "+ResourceStore.getString((short) 80);
    default:
      return "";
    }
  }

  /**
   * Draws from top down: an optional countdown line, the large fare digits, the segment kind
   * label, the kind totals, then the segment's own description. ypos advances by each block's
   * height.
   */
  protected final boolean paintItems(Graphics g, int top, byte be, int nfc, int sfc, int ofc, int hfc){
    int backgroundColor = Settings.getInstance().getColor(1, -1);
    int foregroundColor = Settings.getInstance().getColor(2, -1);

    int dw = MenuCanvas.getDisplayWidth();
    int vh = getVisibleHeight();

    g.setColor(backgroundColor);
    g.fillRect(0, top, dw, vh);

    int ypos = top;

    g.setColor(foregroundColor);
    applyTitle(TextUtil.isBlank(subtitle) ? tariffTitle : subtitle);

    // Time before start
    if (0 > BinaryUtils.getAdjustedTime()){
      g.setFont(labelFont);
      g.drawString(
        TextUtil.fillPlaceholder(
          ResourceStore.getString((short) 157),
          TextUtil.formatTime(0 - BinaryUtils.getAdjustedTime())
        ), 3, ypos, Graphics.TOP | Graphics.LEFT
      );
      ypos += labelHeight;
    }

    // Large fare value
    int fareHeight = (vh-(ypos-top)-valueHeight-(headerHeight*2));
    int segmentHeight = fareHeight / 20;
    SegmentFont.drawSegmentText(
      g
     ,ypos
     ,dw
     ,fareHeight
     ,segmentHeight
     ,String.valueOf(new Double(
        (fare + extraFare + surcharge < minimumFare) ? minimumFare : Numeric.roundTo(fare+extraFare+surcharge, 1.0, 0)
      ).longValue())
    );
    ypos += fareHeight;

    // Show active segment type
    g.setFont(labelFont);
    String stype = (currentSegment != null) ? (
      (currentSegment.getKind() == 2) ?
        ResourceStore.getString((short) 152) :
        (currentSegment.getKind() == 1) ?
          ResourceStore.getString((short) 153) :
          (currentSegment.getKind() == 4) ?
            ResourceStore.getString((short) 154) :
            (currentSegment.getKind() == 3) ?
              ResourceStore.getString((short) 155) :
              (currentSegment.getKind() == 5) ?
                ResourceStore.getString((short) 156) :
                "-"
    ) : "-";
    g.drawString(
       stype
      ,3
      ,ypos
      ,Graphics.TOP | Graphics.LEFT
    );
    ypos += labelHeight;

    // Show active segment totals
    String stats = buildStatsText();
    if (!TextUtil.isBlank(stats)){
      g.drawString(
         stats
        ,3
        ,ypos
        ,Graphics.TOP | Graphics.LEFT
      );
      ypos += labelHeight;
    }

    // Show active segment detail
    String textStatus = "";
    // isActive guards the describe call, because currentSegment is null after stop.
    textStatus = !isActive() ? "" : currentSegment.describe();
    if (!TextUtil.isBlank(textStatus)){
      g.drawString(
         textStatus
        ,3
        ,ypos
        ,Graphics.TOP | Graphics.LEFT
      );
    }
    return false;
  }

  public final void show(Display display){
    CommandManager.applyThemeTo(this, true, -1, true);
    super.show(display);
  }

  /**
   * Billed time fare. Minutes beyond the free allowance freeMinutes are counted in steps of timeStep.
   * With stepRounding STEPS_UP a partial step rounds up, with 0 it rounds down, and with STEPS_FRACTIONAL
   * fractional steps are kept. Any other stepRounding truncates through intValue. Example: 7.5 extra
   * minutes with timeStep 2 gives rounding 1.5, so STEPS_UP bills 4 steps, 0 bills 3, and STEPS_FRACTIONAL
   * bills 3.75. timePrice is the price per step.
   */
  public final double getTimeFare(){
    // sumByType yields milliseconds, so dividing by 60000 gives minutes. A total within the free
    // allowance goes negative and is billed as 0.
    double timeMinutes = sumByType((byte) 1) / 60000 - tariff.freeMinutes;
    double price = 0;
    if (timeMinutes > 0){
      double rounding = timeMinutes - (new Double(timeMinutes/tariff.timeStep).intValue()*tariff.timeStep);

      if (tariff.stepRounding == Tariff.STEPS_UP){
        timeMinutes = (rounding > 0 ? timeMinutes -rounding + tariff.timeStep: timeMinutes);
      }
      else if (tariff.stepRounding == 0) {
        timeMinutes = (rounding > 0 ? timeMinutes -rounding : timeMinutes);
      }

      timeMinutes = (tariff.stepRounding == Tariff.STEPS_FRACTIONAL) ? timeMinutes/tariff.timeStep : new Double(timeMinutes/tariff.timeStep).intValue();

      // Converts whole or fractional steps back to minutes, rounds them with timeRounding, divides
      // by the step again and prices each step. Example: 4 steps of 2 minutes give 8 minutes, then
      // 4 times timePrice if rounding keeps 8.
      price = tariff.timePrice*Numeric.roundTo(timeMinutes*tariff.timeStep, tariff.timeRounding.doubleValue(), tariff.timeRoundingMode)/tariff.timeStep;
    }
    return price;
  }

  /**
   * waitPrice is charged per waitStep of billed wait minutes. Example: 10 minutes with waitPrice 3 and
   * waitStep 5 gives 6 before rounding.
   */
  public final double getWaitFare(){
    double time = getBilledWaitMinutes();
    double price = 0;

    if (time > 0){
      price = (tariff.waitPrice*Numeric.roundTo((time)/60, tariff.timeRounding.doubleValue(), tariff.timeRoundingMode)/tariff.waitStep);
    }
    return price;
  }

  /**
   * Same stepping as getTimeFare, applied to distance. sumByType(2)/1000 minus the free freeDistance, in
   * steps of distanceStep, priced at distancePrice per step.
   */
  public final double getDistanceFare(){
    // Example: 4.3 after the division with freeDistance 1 and distanceStep 1 leaves 3.3; STEPS_UP
    // makes it 4 steps, 0 makes it 3, and STEPS_FRACTIONAL keeps 3.3.
    double distanceKm = sumByType((byte) 2) / 1000 - tariff.freeDistance;
    double price = 0;
    if (distanceKm > 0){
      double rounding = distanceKm - (new Double(distanceKm/tariff.distanceStep).intValue()*tariff.distanceStep);

      if (tariff.stepRounding == Tariff.STEPS_UP){
        distanceKm = (rounding > 0 ? distanceKm -rounding + tariff.distanceStep: distanceKm);
      }
      else if (tariff.stepRounding == 0){
        distanceKm = (rounding > 0 ? distanceKm -rounding : distanceKm);
      }

      distanceKm = (tariff.stepRounding == Tariff.STEPS_FRACTIONAL) ? distanceKm/tariff.distanceStep : new Double(distanceKm/tariff.distanceStep).intValue();
      price = tariff.distancePrice*Numeric.roundTo(distanceKm*tariff.distanceStep, tariff.distanceRounding.doubleValue(), tariff.distanceRoundingMode)/tariff.distanceStep;
    }
    return price;
  }

  /**
   * Runs once per tick under lock. It sets the fare, then may swap the open segment for another
   * kind, and repaints. When the meter is inactive the fare is reset to 0.
   */
  private void updateFare(){
    double newFare = 0;
    if (isActive()){
      // The total is rounded once more over the three summed charges, with their own step rounding
      // already applied.
      newFare = Numeric.roundTo(getTimeFare() + getWaitFare() + getDistanceFare(), tariff.totalRounding.doubleValue(), tariff.totalRoundingMode);

      // The open segment's end is moved forward on every tick, so live totals keep growing.
      currentSegment.endTime = BinaryUtils.getAdjustedTime();
      fare = newFare;

      if (isActive()){
        long now = BinaryUtils.getAdjustedTime();
        // While adjusted time is still negative, which is the countdown drawn in paintItems, a
        // kind 5 segment stays open. The first tick with positive time closes it and starts
        // distance metering.
        if (0 < now && currentSegment.getKind() == 5)
        {
          currentSegment.endTime = now;
          segments.addElement(currentSegment);
          currentSegment = new DistanceSegment(orderId, tariff.distancePrice, tariff.distanceStep);
          speedText();
        }
        else {
          if (currentSegment.getKind() == 2)
          {
            // Hysteresis: stillSince is set only on the first slow tick and kept while speed stays
            // below stopSpeed. It is cleared by any faster tick, so the switch needs stopSeconds unbroken
            // seconds.
            if (speed < tariff.stopSpeed){
              if (stillSince == 0){
                stillSince = now;
              }
              movingSince = 0;
            }
            else {
              stillSince = 0;
            }
          }
          else if (currentSegment.getKind() == 1){
            // Mirror of the still logic. Speed must stay above moveSpeed for moveSeconds seconds before
            // switching to distance, and the new DistanceSegment starts from the last accepted position.
            if (speed > tariff.moveSpeed)
            {
              if (movingSince == 0){
                movingSince = now;
              }
              stillSince = 0;
            }
            else {
              movingSince = 0;
            }
          }
          if (currentSegment.getKind() == 2 && lastFixTime > 0){
            // In kind 2, no accepted fix for more than fixTimeout seconds falls back to an TimeSegment
            // segment. lastFixTime is reset to 0 so this check stays off until a new fix is
            // accepted, and speed to 0 so the last fix's speed cannot switch back to distance.
            // The early return skips the speed-based switches for this tick, so the repaint has to
            // happen here.
            if (((now - lastFixTime)/1000) > tariff.fixTimeout)
            {
              hasFix = false;
              speed = 0;
              currentSegment.endTime = now;
              segments.addElement(currentSegment);
              currentSegment = new TimeSegment(orderId, tariff.timePrice, tariff.timeStep);
              speedText();
              lastFixTime = 0;
              super.repaintIfShown();
              return;
            }
          }
          // Example: moveSeconds 5 with movingSince set at 100000 ms; the tick at 105000 gives 5
          // >= 5 and switches to distance.
          switch (currentSegment.getKind()){
          case 1:
            if (movingSince != 0 && ((now - movingSince)/1000) >= tariff.moveSeconds){
              currentSegment.endTime = now;
              segments.addElement(currentSegment);
              currentSegment = new DistanceSegment(orderId, tariff.distancePrice, tariff.distanceStep);
              ((DistanceSegment)currentSegment).setPosition(lastLatitude, lastLongitude);
              speedText();
            }
            break;
          case 2:
            // Example: stopSeconds 10 with stillSince at 200000 ms; the tick at 210000 closes the
            // distance segment and opens a time segment.
            if (stillSince != 0 && ((now - stillSince)/1000) >= tariff.stopSeconds){
              segments.addElement(currentSegment);
              currentSegment = new TimeSegment(orderId, tariff.timePrice, tariff.timeStep);
              speedText();
            }
            break;
          }
        }
      }
      super.repaintIfShown();
    }
    else {
      fare = newFare;
    }
  }

  private boolean isActive(){
    return (orderId != -1 &&
            tariff != null &&
            currentSegment != null
            );
  }

  /**
   * Speed is recorded and passed to the open segment on every fix. The position work below only
   * runs for a real order with non-zero coordinates that differ from the last accepted ones.
   */
  public final void onLocationUpdate(GpsFix p){
    speed = p.getAverage();

    if (isActive()){
      currentSegment.addSpeed(speed);
    }

    if (orderId == -1){
      return;
    }

    if (p.latitude.equals(new Double(0)) || p.longitude.equals(new Double(0))){
      return;
    }
    Double newLatitude, newLongitude;
    try {
      newLatitude = p.latitude;
      newLongitude = p.longitude;
    }
    catch (Exception ex){
      throw new FareException(TextUtil.fillPlaceholder(ResourceStore.getString((short) 158), p.latitude+"*"+p.longitude));
    }

    // A fix identical to the last accepted one is ignored, so a stationary receiver adds no
    // distance and does not refresh lastFixTime.
    if (!(newLatitude.equals(lastLatitude) && newLongitude.equals(lastLongitude))){
      if (isInvalidPosition(newLatitude, newLongitude)){
        hasFix = false;
        return;
      }

      hasFix = true;

      // Filter flapping positions (time constraint)
      long now = BinaryUtils.getAdjustedTime();
      // The setting read with key 195 is the minimum gap in seconds between accepted fixes. With
      // lastFixTime 0, the first fix passes once now/1000 exceeds it.
      if ((now-lastFixTime)/1000 > Settings.getInstance().getLong(195))
      {
        lastFixTime = BinaryUtils.getAdjustedTime();
        lastLatitude = newLatitude;
        lastLongitude = newLongitude;

        // Under the tick's lock, so the segment cannot change or be stopped in between.
        synchronized (lock){
          if (isActive()){
            if (currentSegment.getKind() == 2){
              DistanceSegment pt = (DistanceSegment) currentSegment;
              // Right after a DistanceSegment is created without a position, this check fails, and
              // the fix only seeds the segment's position.
              if (!isInvalidPosition(pt.latitude, pt.longitude)){

                // Add to distance if above error margin (distance constraint)
                double d = GpsFix.distance(newLatitude.doubleValue(), newLongitude.doubleValue(), ((DistanceSegment)currentSegment).latitude.doubleValue(), ((DistanceSegment)currentSegment).longitude.doubleValue());
                // The threshold is a double stored as long bits under setting 194; a shorter hop
                // adds nothing.
                if (d >= Double.longBitsToDouble(Settings.getInstance().getLong(194))){
                  currentSegment.amount = new Double(currentSegment.amount + d);
                }
              }
              // Runs whether or not d was added, so each measurement starts from the previous
              // accepted fix.
              pt.setPosition(newLatitude, newLongitude);
            }
          }
        }
      }
    }
  }

  /**
   * A magnitude below Double.MIN_VALUE can only be zero, so this rejects null and 0.0 or -0.0
   * coordinates.
   */
  private static boolean isInvalidPosition(Double latitude, Double longitude){
    return (
      latitude == null ||
      longitude == null ||
      Math.abs(latitude.doubleValue()) < Double.MIN_VALUE ||
      Math.abs(longitude.doubleValue()) < Double.MIN_VALUE
    );
  }

  /**
   * Type 11 is the tick, type 8 a repaint request. Both run under lock, so neither overlaps the
   * GPS distance update or stop.
   */
  public final void onCommand(int type){
    synchronized (lock){
      switch (type){
      case 11:
        if (!stopped){
          updateFare();
        }
        break;
      case 8:
        super.repaintIfShown();
        break;
      }
    }
  }

  /**
   * Cancels the shared static timer, which stops ticks for any instance using it.
   */
  public final void release(){
    this.hostListener = null;
    if (tickTimer != null){
      tickTimer.cancel();
      tickTimer = null;
    }
  }

  public static Command getToggleCommand(){
    return CommandManager.getCommandFromByte(new Byte((byte) 18));
  }

  /**
   * Example: fare 8 and extraFare 1 with minimumFare 10 return 10; fare 12 returns 13.
   */
  public final double getTotalFare(){
    return (fare + extraFare < minimumFare) ? minimumFare : fare + extraFare;
  }

  /**
   * Adds getElapsed of every closed segment of the given kind, plus the open one if it matches.
   * With no matching segments the result is 0.
   */
  private double sumByType(byte type){
    double result = 0;
    if (segments != null){
      for (int i = 0; i < segments.size(); i++){
        if (((MeterSegment)segments.elementAt(i)).getKind() == type){
          result += new Long(((MeterSegment)segments.elementAt(i)).getElapsed()).doubleValue();
        }
      }
    }
    if (currentSegment != null && currentSegment.getKind() == type){
      result += new Long(currentSegment.getElapsed()).doubleValue();
    }
    return result;
  }

  /**
   * The free minutes are added back without stepping, and the result is minutes times 60. Example:
   * 17.5 minutes with freeMinutes 10, timeStep 2 and STEPS_UP gives 7.5 extra, which becomes 8, so
   * 18 and a return of 1080. At or below the allowance the raw minutes times 60 are returned.
   */
  public final double getBilledTimeMinutes(){
    double timeMinutes = sumByType((byte) 1)/60000;
    if (timeMinutes > tariff.freeMinutes){
      double extraMinutes = timeMinutes - tariff.freeMinutes;
      double rounding = extraMinutes - (new Double(extraMinutes/tariff.timeStep).intValue()*tariff.timeStep);

      if (tariff.stepRounding == Tariff.STEPS_UP){
        extraMinutes = (rounding > 0 ? extraMinutes -rounding + tariff.timeStep: extraMinutes);
      }
      else if (tariff.stepRounding == 0)
      {
        extraMinutes = (rounding > 0 ? extraMinutes -rounding : extraMinutes);
      }
      timeMinutes = tariff.freeMinutes+(tariff.timeStep*((tariff.stepRounding == Tariff.STEPS_FRACTIONAL) ? extraMinutes/tariff.timeStep : new Double(extraMinutes/tariff.timeStep).intValue()));
    }
    return timeMinutes*60;
  }

  /**
   * Divides the times-60 value back to minutes before applying timeRounding; intValue then drops
   * any fraction.
   */
  public final int getBilledTimeUnits(){
    return new Double(Numeric.roundTo(getBilledTimeMinutes()/60, tariff.timeRounding.doubleValue(), tariff.timeRoundingMode)).intValue();
  }

  /**
   * Steps only the part beyond freeDistance, as getBilledTimeMinutes does, but returns the value
   * unscaled.
   */
  public final double getBilledDistance(){
    double distanceKm = sumByType((byte) 2)/1000;
    if (distanceKm > tariff.freeDistance){
      double extraKm = distanceKm - tariff.freeDistance;

      double rounding = extraKm - (new Double(extraKm/tariff.distanceStep).intValue()*tariff.distanceStep);

      if (tariff.stepRounding == Tariff.STEPS_UP){
        extraKm = (rounding > 0 ? extraKm -rounding + tariff.distanceStep: extraKm);
      }
      else if (tariff.stepRounding == 0){
        extraKm = (rounding > 0 ? extraKm -rounding : extraKm);
      }

      distanceKm = tariff.freeDistance+(tariff.distanceStep*((tariff.stepRounding == Tariff.STEPS_FRACTIONAL) ? extraKm/tariff.distanceStep : new Double(extraKm/tariff.distanceStep).intValue()));
    }
    return distanceKm;
  }

  public final int getBilledDistanceUnits(){
    return new Double(Numeric.roundTo(getBilledDistance(), tariff.distanceRounding.doubleValue(), tariff.distanceRoundingMode)).intValue();
  }

  /**
   * Unlike time and distance, wait has no free allowance. The result is the billed minutes
   * times 60. getWaitFare and getBilledWaitUnits divide by 60 again.
   */
  public final double getBilledWaitMinutes(){
    // Example: 7 minutes with waitStep 5 leaves rounding 2; STEPS_UP gives 10 and returns 600, 0
    // gives 5 and returns 300.
    double waitMinutes = sumByType((byte) 3)/60000;
    double rounding = waitMinutes-(tariff.waitStep*new Double(waitMinutes/tariff.waitStep).intValue());
    if (tariff.stepRounding == Tariff.STEPS_UP){
      waitMinutes = (rounding > 0 ? waitMinutes -rounding + tariff.waitStep: waitMinutes);
    }
    else if (tariff.stepRounding == 0)
    {
      waitMinutes = (rounding > 0 ? waitMinutes -rounding : waitMinutes);
    }
    waitMinutes = tariff.waitStep*((tariff.stepRounding == Tariff.STEPS_FRACTIONAL) ? waitMinutes/tariff.waitStep : new Double(waitMinutes/tariff.waitStep).intValue());
    return waitMinutes*60;
  }

  public final int getBilledWaitUnits(){
    return new Double(Numeric.roundTo(getBilledWaitMinutes()/60, tariff.timeRounding.doubleValue(), tariff.timeRoundingMode)).intValue();
  }

  /**
   * stopped is set before taking the lock, so ticks that start later skip updateFare. Cancelling
   * the timer ends the scheduled ticks.
   */
  public final void stop(){
    stopped = true;
    if (tickTimer != null){
      tickTimer.cancel();
      tickTimer = null;
    }
    if (orderId == -1){
      return;
    }
    if (currentSegment == null){
      return;
    }
    // Under the tick's lock, so a running tick finishes before the segment goes.
    synchronized (lock){
      currentSegment.endTime = BinaryUtils.getAdjustedTime();
      segments.addElement(currentSegment);
      currentSegment = null;
    }
  }

  /**
   * The segment ends now and is put at index 0, so it counts toward the totals of its kind. The
   * length is in milliseconds, as OrderController's elapsed time is. Zero or no tariff
   * does nothing.
   */
  public final void insertPastSegment(int millis){
    if (tariff == null || millis == 0){
      return;
    }
    if (segments == null){
      segments = new Vector();
    }
    WaitSegment first = new WaitSegment(orderId, tariff.waitPrice, tariff.waitStep);
    first.endTime = BinaryUtils.getAdjustedTime();
    first.startTime = first.endTime- millis;

    segments.insertElementAt(first, 0);
  }

  /**
   * The menu ends with startWait in slot 4 and the toggle in slot 1. The segments from any
   * previous order are discarded.
   */
  private void start(int orderId, Tariff tariff){
    if (tickTimer != null){
      tickTimer.cancel();
      tickTimer = null;
    }
    removeCommand(stopWaitCommand);
    removeCommand(getToggleCommand());
    setCommand(startWaitCommand, (byte) 4);
    setCommand(getToggleCommand(), (byte) 1);
    this.orderId = orderId;
    this.tariff = tariff;
    segments.removeAllElements();
    // The first segment is distance-based with a GPS fix and time-based otherwise.
    if (RequestQueue.hasGpsFix()){
      currentSegment = new DistanceSegment(orderId, tariff.distancePrice, tariff.distanceStep);
    }
    else {
      currentSegment = new TimeSegment(orderId, tariff.timePrice, tariff.timeStep);
    }
    speedText();

    tickTimer = new Timer();
    // A zero delay makes the first tick run at once, then one follows every 1000 ms.
    tickTimer.schedule(new ScheduledTask(11, this), 0L, 1000L);
  }

  public final void setMinimumFare(double minimumFare){
    this.minimumFare = minimumFare;
  }

  public final void setSurcharge(double surcharge){
    this.surcharge = surcharge;
  }

  public final void setExtraFare(double extraFare){
    this.extraFare = extraFare;
  }

  private String subtitle;

  /**
   * paintItems calls this on every paint. Once set, subtitle takes precedence over tariffTitle.
   */
  public final void applyTitle(String title){
    subtitle = title;
    super.applyTitle(subtitle);
  }
}
