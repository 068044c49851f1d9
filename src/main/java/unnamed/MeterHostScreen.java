/*
 * Wraps a MeterScreen built from an order id, tariff and command tables, passing position updates
 * from GpsReceiver to it and showing it on the midlet display. The meter is created lazily by load
 * or getMeter, whichever runs first, and registers this screen as its host listener. The GPS
 * listener is added in the constructor and removed in close, which also releases the meter.
 * onUpdate picks one of the meter's two soft commands to run on its own.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.MeterScreen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MeterHostScreen extends HostedScreen implements PositionListener {
    private MeterScreen meter;

    private boolean presetPending = false;
    private Tariff tariff;
    private int orderId;
    private Vector commands;
    private Hashtable extraCommands;

    /**
     * Every instance starts receiving positions here; only close removes the listener.
     */
    private MeterHostScreen(ScreenState parent) {
        super(parent);

        //ловим эвент от координат
        unnamed.GpsReceiver.getInstance().addListener(this);
    }

    public MeterHostScreen(ScreenState parent, int orderId, Tariff tariff, Vector commands, Hashtable extraCommands) {
        this(parent);

        this.tariff = tariff;
        this.orderId = orderId;

        this.commands = commands;
        this.extraCommands = extraCommands;

        // Lets load and getMeter create the meter from the stored values.
        this.presetPending = true;
    }

    protected final boolean load() {
        if (super.active) {
            return true;
        }
        // Lazy creation matches getMeter, so either call order yields a single meter. Without
        // preset data, meter stays null.
        if (this.presetPending) {
            if (meter == null) {
                meter = new MeterScreen(this.orderId, this.tariff, this.commands, this.extraCommands);
                meter.setHostListener(this);
            }
        }
        if (meter != null) {
            // Shown on each load that gets this far; after that, active makes load return early.
            meter.show(FenmeTorMidlet.display);
        }

        super.active = true;
        return super.active;
    }

    
    public final void onResume() {
        if (this.meter != null) {
            this.meter.repaintIfShown();
        }

        super.onResume();
    }

    /**
     * Assumes a meter exists; with meter null this throws.
     */
    public final void onEnter(Screen previousScreen) {
        CommandManager.applyThemeTo(this.meter, true, -1, true);

        this.meter.show(FenmeTorMidlet.display);
    }

    //обработчик координат
    public final void onPosition(GpsFix coords) {
        // Positions that arrive before the meter exists are dropped.
        if (this.meter != null) {
            this.meter.onLocationUpdate(coords);
        }
    }

    /**
     * The listener is removed before the meter is released, so no position reaches a released
     * meter through this screen.
     */
    protected final void close() {
        unnamed.GpsReceiver.getInstance().removeListener(this);

        if (this.meter != null) {
            this.meter.release();
        }

        super.close();
    }

    public final void showError(String title) {
        this.meter.applyTitle(title);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (Screen.isDebug()) {
            return;
        }
        // The meter's toggle command closes this screen and is not passed to the base class.
        if ((this.meter != null) &&
                (command == MeterScreen.getToggleCommand())) {
            close();
            return;
        }

        super.commandAction(command, displayable);
    }

    public final MeterScreen getMeter() {
        if (this.presetPending) {
            if (meter == null) {
                meter = new MeterScreen(this.orderId, this.tariff, this.commands, this.extraCommands);
                meter.setHostListener(this);
            }
        }
        return meter;
    }


    // переопределим вызов системных команд как на обычном экране
    public final void onUpdate() {
        // Command 196 counts as an empty slot. If exactly one slot holds a real command it runs:
        // left null and right X runs X. If both do, the one isSpecialCommand marks runs when the
        // other is not marked.
        Command leftCommand = meter.getCommand((byte) 1);
        Command rightCommand = meter.getCommand((byte) 2);
        if (
                ((leftCommand == null) || (leftCommand == CommandManager.getCommandById((short) 196))) &&
                        ((rightCommand != null) && (rightCommand != CommandManager.getCommandById((short) 196)))) {
            commandAction(rightCommand, null);
            return;
        }

        //отработка системных команд
        if (
                ((leftCommand != null) && (leftCommand != CommandManager.getCommandById((short) 196)) &&
                        ((rightCommand == null) || (rightCommand == CommandManager.getCommandById((short) 196))))) {
            commandAction(leftCommand, null);
            return;
        } else if ((leftCommand != null) && (leftCommand != CommandManager.getCommandById((short) 196)) && ((rightCommand != null) && (rightCommand != CommandManager.getCommandById((short) 196)))) {
            //если надо выполнить обе команды - определим какую

            //особая обработка для левой и правой панели
            byte leftPanel = CommandManager.getPanelCode(leftCommand);
            // Panel codes feed isSpecialCommand for each side.
            byte rightPanel = CommandManager.getPanelCode(rightCommand);

            if (super.isSpecialCommand(leftPanel, leftCommand) &&
                    (!super.isSpecialCommand(rightPanel, rightCommand))) {
                commandAction(leftCommand, null);
                return;
            } else if ((!super.isSpecialCommand(leftPanel, leftCommand)) &&
                    (super.isSpecialCommand(rightPanel, rightCommand))) {
                commandAction(rightCommand, null);
                return;
            }
        }

        // Reached when neither slot holds a real command, or both do and both or neither are
        // marked special.
        super.onUpdate();
    }
}
