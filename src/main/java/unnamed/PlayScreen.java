package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;
import FenmeTor.MeterScreen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Hosts a MeterScreen and forwards GPS updates to it. The listener added in the constructor is
 * removed only in close.
 */
public final class PlayScreen extends HostedScreen implements PositionListener {
    private MeterScreen player;

    private boolean presetPending = false;
    private ConfigRecord source;
    private int startIndex;
    private Vector sourceItems;
    private Hashtable options;

    private PlayScreen(ScreenState mb_parentForm) {
        super(mb_parentForm);

        //ловим эвент от координат
        unnamed.GpsReceiver.getInstance().addListener(this);
    }

    public PlayScreen(ScreenState mb_parentForm, int i_messagekod, ConfigRecord mi_tableData, Vector d_timexCollection, Hashtable hashOptions) {
        this(mb_parentForm);

        this.source = mi_tableData;
        this.startIndex = i_messagekod;

        this.sourceItems = d_timexCollection;
        this.options = hashOptions;

        this.presetPending = true;
    }

    protected final boolean load() {
        if (super.active) {
            return true;
        }
        // Lazy creation matches getPlayer, so either call order yields a single player. Without
        // preset data, player stays null.
        if (this.presetPending) {
            if (player == null) {
                player = new MeterScreen(this.startIndex, this.source, this.sourceItems, this.options);
                player.setCommandListener3(this);
            }
        }
        if (player != null) {
            player.show(FenmeTorMidlet.display);
        }

        super.active = true;
        return super.active;
    }

    
    public final void onResume() {
        if (this.player != null) {
            this.player.repaintIfShown();
        }

        super.onResume();
    }

    /**
     * Assumes a player exists; with player null this throws.
     */
    public final void onEnter(Screen previousScreen) {
        CommandManager.applyThemeTo(this.player, true, -1, true);

        this.player.show(FenmeTorMidlet.display);
    }

    //обработчик координат
    public final void onCallback(Coordinates2 coords) {
        if (this.player != null) {
            this.player.onLocationUpdate(coords);
        }
    }

    protected final void close() {
        // Unregistered before closing, so no location callback reaches a closed screen.
        unnamed.GpsReceiver.getInstance().removeListener(this);

        if (this.player != null) {
            this.player.release();
        }

        super.close();
    }

    public final void showError(String title) {
        this.player.applyTitle(title);
    }

    public final void commandAction(Command domain, Displayable arg1) {
        if (Screen.isDebug()) {
            return;
        }
        // The meter's right-menu command closes this screen instead of going to super.
        if ((this.player != null) &&
                (domain == MeterScreen.getToggleCommand())) {
            close();
            return;
        }

        super.commandAction(domain, arg1);
    }

    public final MeterScreen getPlayer() {
        if (this.presetPending) {
            if (player == null) {
                player = new MeterScreen(this.startIndex, this.source, this.sourceItems, this.options);
                player.setCommandListener3(this);
            }
        }
        return player;
    }


    // переопределим вызов системных команд как на обычном экране
    public final void onUpdate() {
        // Command 196 counts as no command. When only one side has a real command, that one runs.
        // When both do, a special one wins over a plain one. Anything else goes to super.onUpdate.
        Command v_leftcmd = ((MenuCanvas) player).getCommand((byte) 1);
        Command v_rightcmd = ((MenuCanvas) player).getCommand((byte) 2);
        if (
                ((v_leftcmd == null) || (v_leftcmd == CommandManager.getCommandById((short) 196))) &&
                        ((v_rightcmd != null) && (v_rightcmd != CommandManager.getCommandById((short) 196)))) {
            commandAction(v_rightcmd, null);
            return;
        }

        //отработка системных команд
        if (
                ((v_leftcmd != null) && (v_leftcmd != CommandManager.getCommandById((short) 196)) &&
                        ((v_rightcmd == null) || (v_rightcmd == CommandManager.getCommandById((short) 196))))) {
            commandAction(v_leftcmd, null);
            return;
        } else if ((v_leftcmd != null) && (v_leftcmd != CommandManager.getCommandById((short) 196)) && ((v_rightcmd != null) && (v_rightcmd != CommandManager.getCommandById((short) 196)))) {
            //если надо выполнить обе команды - определим какую

            //особая обработка для левой и правой панели
            byte v_leftPanel = CommandManager.getPanelCode(v_leftcmd);
            byte v_rightPanel = CommandManager.getPanelCode(v_rightcmd);

            if (super.isSpecialCommand(v_leftPanel, v_leftcmd) &&
                    (!super.isSpecialCommand(v_rightPanel, v_rightcmd))) {
                commandAction(v_leftcmd, null);
                return;
            } else if ((!super.isSpecialCommand(v_leftPanel, v_leftcmd)) &&
                    (super.isSpecialCommand(v_rightPanel, v_rightcmd))) {
                commandAction(v_rightcmd, null);
                return;
            }
        }

        super.onUpdate();
    }
}
