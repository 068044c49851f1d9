package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every list screen. All screens share one FullScreenCanvas and the static state below: fonts,
 * caches, the open menu's position, the back buffer and the scroll-handle bounds. The screen held
 * in the canvas's menu field is the one shown. Subclasses supply itemCount and drawItem. Pointer
 * taps are resolved by running paintAll in a hit-test mode, so drawing and hit-testing must lay
 * things out the same way.
 */
public abstract class MenuCanvas {

    private static FullScreenCanvas canvas;
    public static MenuCanvas current;
    private MenuCanvasListener listener;
    private static MenuCanvasListener globalListener;
    public CommandProvider commandMapper;
    private boolean repaintSuspended;
    /**
     * Scratch output for drawItem, shared by all screens. Every reader refills it with drawItem
     * right before use, because any other call overwrites it.
     */
    private static ItemLabel labelBuffer;
    private int savedSelected;
    private int savedTop;
    /**
     * Highlighted entry of the open pop-up menu. It is static because only one menu is open at a
     * time, and visibleCount and firstVisible describe its scroll window.
     */
    private static int menuIndex;
    private static int[] bounds;
    public static boolean keyLock;
    public boolean scheduled;
    protected int selected;
    private Image[] icons;
    private boolean wrapAround;
    private boolean titleHidden;
    protected int padding;
    protected int lineWidth;
    public int topIndex;
    private byte fontSize;
    private int backColor;
    protected int highlightColor;
    protected int borderColor;
    protected int textColor;
    private int baseColor;
    private int titleTextColor;
    /**
     * Mode 3 moves the view along with the selection and hides the selection highlight (see
     * isSelected).
     */
    protected byte scrollMode;
    private String title;
    private int lineHeight;
    private short alphaTop;
    private short alphaBottom;
    private Font boldFont;
    private Font plainFont;
    private Font italicFont;
    private static Font titleFont;
    private static boolean sizeChanged;
    private static String hint;
    protected static int scrollBarWidth;
    private static boolean pointerEnabled;
    private static int fontHeight;
    private static int bottomBarHeight;
    private static int altItemHeight;
    private static boolean hideLabel;
    private int unusedCounter;
    private static boolean fullScreenFlag;
    private CommandListener commandListener;
    private long pressTime;
    protected int pressY;
    private int pressX;
    protected int dragStartTop;
    private String titleText;
    private static boolean foregroundState;
    private static boolean gameModeState;
    private StringBuffer statusBuffer;
    private static boolean needsRefresh;
    private int scrollOffset;
    private boolean marqueeDone;
    private boolean marqueeActive;
    private String marqueeText;
    private int marqueeLength;
    private long marqueeTime;
    private String marqueeCache;
    /**
     * Pixel rows of the scroll handle from the last full paint, as [clipStart, clipEnd). They stay
     * -1 until a handle is drawn, so no press can hit it.
     */
    private static int clipStart;
    private static int clipEnd;
    private static int[] gradientCache;
    private static int cachedBase;
    private static int cachedTarget;
    private static int[] rowCache;
    private static int cachedRows;
    private static int cachedFrom;
    private static int cachedTo;
    private static int cachedAlpha;
    public static boolean groupSeparators;
    boolean dirty;
    private static Image backBuffer;
    private int frozenSelected;
    private int forcedWidth;
    private int forcedHeight;
    /**
     * 0 means no pop-up menu, 1 the left soft-key menu, 2 the right soft-key menu.
     */
    private byte activeMenu;
    private Command leftCommand;
    private Command closeCommand;
    private Command rightCommand;
    private Vector leftMenuItems;
    private Vector rightMenuItems;
    /**
     * false means items were added since the last sort. Opening the menu sorts it and sets the
     * flag back to true.
     */
    private boolean leftMenuDirty;
    private boolean rightMenuDirty;
    private static int visibleCount;
    private static int firstVisible;
    private boolean useAltHeight;
    public boolean showIcons;
    private int iconIndex;

    static {
        MenuCanvas.canvas = new FullScreenCanvas();
        MenuCanvas.bounds = new int[2];
        MenuCanvas.sizeChanged = false;
        MenuCanvas.hint = null;
        MenuCanvas.pointerEnabled = true;
        // The title font is proportional, bold and small.
        // The scroll bar is a third of its height, at least 4 px, so a 15 px font gives 5 and a 12
        // px font gives 4.
        final int third = (MenuCanvas.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)).getHeight() / 3;
        MenuCanvas.fontHeight = MenuCanvas.titleFont.getHeight();
        MenuCanvas.scrollBarWidth = ((third > 4) ? third : 4);
        MenuCanvas.labelBuffer = new ItemLabel();
        MenuCanvas.fullScreenFlag = false;
        MenuCanvas.foregroundState = false;
        MenuCanvas.gameModeState = false;
        MenuCanvas.needsRefresh = false;
        MenuCanvas.clipStart = -1;
        MenuCanvas.clipEnd = -1;
        // tintColor never sets the top byte, so its results can never equal -1, and the first
        // command-bar paint always builds the gradient.
        MenuCanvas.cachedBase = -1;
        MenuCanvas.cachedTarget = -1;
        MenuCanvas.rowCache = null;
        MenuCanvas.backBuffer = null;
    }

    public static final void setDisplay(final Display display) {
        MenuCanvas.canvas.setDisplay(display);
    }

    public static void setPointerMode(final boolean pointer, final int fontHeight, final int bottomBarHeight, final int altItemHeight) {
        MenuCanvas.pointerEnabled = pointer;
        MenuCanvas.fontHeight = fontHeight;
        MenuCanvas.bottomBarHeight = bottomBarHeight;
        MenuCanvas.altItemHeight = altItemHeight;
    }

    public static void setHideLabel(final boolean hide) {
        MenuCanvas.hideLabel = hide;
    }

    public final void setTitleHidden(final boolean hidden) {
        if (this.titleHidden == hidden) {
            return;
        }
        this.titleHidden = hidden;
        if (this.isShown()) {
            MenuCanvas.canvas.repaint();
        }
    }

    public MenuCanvas(final String text) {
        this.repaintSuspended = false;
        this.savedSelected = 0;
        this.savedTop = 0;
        this.selected = 0;
        this.wrapAround = false;
        this.titleHidden = false;
        this.padding = 0;
        this.lineWidth = 1;
        this.topIndex = 0;
        this.fontSize = 0;
        this.backColor = 16777215;
        this.highlightColor = 8421504;
        this.borderColor = 255;
        this.textColor = 0;
        this.baseColor = 12632256;
        this.titleTextColor = 0;
        this.scrollMode = 2;
        this.alphaTop = 255;
        this.alphaBottom = 255;
        this.unusedCounter = 0;
        this.pressTime = 0L;
        this.pressY = -1;
        this.pressX = -1;
        this.dragStartTop = -1;
        this.titleText = "";
        this.statusBuffer = new StringBuffer();
        this.scrollOffset = 0;
        this.forcedWidth = -1;
        this.forcedHeight = -1;
        this.leftMenuItems = new Vector();
        this.rightMenuItems = new Vector();
        this.leftMenuDirty = true;
        this.rightMenuDirty = true;
        this.iconIndex = 0;
        this.applyTitle(text);
        this.fontSize = 0;
        this.scrollMode = 2;
        this.initFonts();
        // Line metrics follow the plain font. A line above 16 px gets 2 px frame lines, and
        // padding is a sixth of the height plus one, so 18 px gives 4.
        this.lineHeight = this.getFontFor(0).getHeight();
        this.lineWidth = ((this.lineHeight > 16) ? 2 : 1);
        this.padding = this.lineHeight / 6 + 1;
    }

    protected abstract int itemCount();

    protected abstract void drawItem(final int index, final ItemLabel label);

    /**
     * Ids 0 to 2 return the cached plain, bold and italic fonts. Any other id is used as a style
     * and builds a new font on each call.
     */
    public final Font getFontFor(final int id) {
        switch (id) {
            default: {
                return Font.getFont(Font.FACE_SYSTEM, id, this.fontSize);
            }
            case 2: {
                return this.italicFont;
            }
            case 1: {
                return this.boldFont;
            }
            case 0: {
                return this.plainFont;
            }
        }
    }

    protected final int getVisibleHeight() {
        final int bott = this.getBottomBarHeight();
        return this.getBodyHeight() - this.getTitleBarHeight() - bott;
    }

    /**
     * fontSize is passed as the size argument of Font.getFont, so it must be one of the MIDP size
     * constants.
     */
    private void initFonts() {
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.fontSize);
        this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.fontSize);
        this.italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, this.fontSize);
    }

    public final void setFontSize(final byte size) {
        if (this.fontSize == size) {
            return;
        }
        this.fontSize = size;
        this.initFonts();
        // The line height is refreshed before scrollIntoView, because how many rows fit depends on
        // it.
        this.lineHeight = this.plainFont.getHeight();
        this.scrollIntoView();
        this.repaintUnlessSuspended();
    }

    /**
     * The title font and scroll bar width are static, so this changes every screen.
     */
    public final void setTitleFontSize(final int size) {
        final int val = (MenuCanvas.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size)).getHeight() / 3;
        MenuCanvas.scrollBarWidth = ((val > 4) ? val : 4);
        this.scrollIntoView();
        this.repaintUnlessSuspended();
    }

    public final void setWrapAround(final boolean flag) {
        this.wrapAround = flag;
    }

    public final void repaintIfShown() {
        if (this.isShown()) {
            MenuCanvas.canvas.repaint();
        }
    }

    public final void setListener(final MenuCanvasListener l) {
        this.listener = l;
    }

    public static void setGlobalListener(final MenuCanvasListener l) {
        MenuCanvas.globalListener = l;
    }

    /**
     * The parameters land in differently named fields: menuTextColor becomes the highlight fill
     * and textColor2b the selection frame. alphaTop is the highlight alpha and alphaBottom the
     * pop-up menu alpha, and 255 selects the opaque drawing path.
     */
    public void setColors(final int titleTextColor, final int baseColor, final int backColor, final int highlightColor, final int textColor, final int borderColor, final short alphaTop, final short alphaBottom) {
        this.baseColor = baseColor;
        this.titleTextColor = titleTextColor;
        this.backColor = backColor;
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.alphaTop = alphaTop;
        this.alphaBottom = alphaBottom;
        if (this.isShown()) {
            MenuCanvas.canvas.repaint();
        }
    }

    public final int getFontSize() {
        return this.fontSize;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    /**
     * Counts how many items fit in the list area, starting at topIndex. If every item from
     * topIndex up to the second-to-last fits, it instead returns how many fit when filling from
     * the last item upward, so near the end the count is that of a full last page. An empty list
     * gives 0.
     */
    public int getVisibleCount() {
        int visible = 0;
        int totalHeight = 0;
        final int count = this.itemCount();
        final int deviceHeight = this.getVisibleHeight();
        int top = this.topIndex;
        if (count == 0) {
            return 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (top >= count) {
            top = count - 1;
        }
        for (int i = top; i < count - 1; ++i) {
            totalHeight += this.getItemHeight(i);
            if (totalHeight > deviceHeight) {
                return visible;
            }
            ++visible;
        }
        int remaining = deviceHeight;
        int filled = 0;
        for (int j = count - 1; j >= 0 && (remaining -= this.getItemHeight(j)) >= 0; --j) {
            ++filled;
        }
        return filled;
    }

    public final void setScrollMode(final byte p) {
        if (this.scrollMode == p) {
            return;
        }
        this.scrollMode = p;
        this.repaintUnlessSuspended();
    }

    /**
     * True only when this screen is the canvas's menu and the canvas itself is on display.
     */
    public final boolean isShown() {
        if (MenuCanvas.canvas.menu == this && MenuCanvas.canvas.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * current is set even when the screen is already shown. While an Alert is on display the
     * canvas is not made current.
     */
    public void show(final Display d) {
        MenuCanvas.current = this;
        if (!this.isShown()) {
            if (MenuCanvas.canvas.menu != null) {
                MenuCanvas.canvas.isShown();
            }
            this.activeMenu = 0;
            MenuCanvas.canvas.menu = this;
            MenuCanvas.canvas.cancelRepeat();
            MenuCanvas.canvas.setCommandListener(this.commandListener);
            if (!(d.getCurrent() instanceof Alert)) {
                d.setCurrent(MenuCanvas.canvas);
            }
            this.repaintIfShown();
        }
    }

    /**
     * Re-installs this screen's listener on the shared canvas and drops any forced size and open
     * menu.
     */
    protected final void resetState() {
        MenuCanvas.canvas.setCommandListener(this.commandListener);
        this.forcedWidth = -1;
        this.forcedHeight = -1;
        this.activeMenu = 0;
    }

    /**
     * Every item is as tall as getItemLineHeight, whatever the index. drawItem runs first and
     * overwrites the shared labelBuffer, and a non-positive line height gives 0.
     */
    public int getItemHeight(final int index) {
        MenuCanvas.labelBuffer.reset();
        this.drawItem(index, MenuCanvas.labelBuffer);
        if (this.getItemLineHeight() > 0) {
            return this.getItemLineHeight();
        }
        return 0;
    }

    protected final void repaintUnlessSuspended() {
        if (this.repaintSuspended) {
            return;
        }
        if (this.isShown()) {
            MenuCanvas.canvas.repaint();
        }
    }

    /**
     * With wrapAround, -1 becomes count - 1 and count becomes 0, and otherwise values are clamped
     * into range. An empty list without wrap gives -1.
     */
    protected final void clampSelected() {
        final int count = this.itemCount();
        if (this.wrapAround) {
            if (this.selected < 0) {
                this.selected = count - 1;
            } else if (this.selected >= count) {
                this.selected = 0;
            }
        } else if (this.selected < 0) {
            this.selected = 0;
        } else if (this.selected >= count) {
            this.selected = count - 1;
        }
    }

    /**
     * Keeps selected inside the visible window and avoids a partly empty last page. With 20 items,
     * 5 visible, selected 10 and topIndex 0, topIndex becomes 6. A topIndex of 17 is pulled back
     * to 15 so rows 15 to 19 fill the screen.
     */
    protected final void scrollIntoView() {
        final int count = this.itemCount();
        final int visible = this.getVisibleCount();
        if (count == 0) {
            this.topIndex = 0;
            return;
        }
        if (this.selected >= this.topIndex + visible - 1) {
            this.topIndex = this.selected - visible + 1;
        }
        if (this.selected < this.topIndex) {
            this.topIndex = this.selected;
        }
        if (count - this.topIndex <= visible) {
            this.topIndex = ((count > visible) ? (count - visible) : 0);
        }
        if (this.topIndex < 0) {
            this.topIndex = 0;
        }
    }

    protected final boolean isItemVisible(final int index) {
        if (index < this.topIndex || index >= this.topIndex + this.getVisibleCount()) {
            return false;
        }
        return true;
    }

    protected final void saveSelection() {
        this.savedSelected = this.selected;
        this.savedTop = this.topIndex;
    }

    protected final int getSavedTop() {
        return this.savedTop;
    }

    /**
     * Listeners hear only of a real change of selected, compared with the value saved by
     * saveSelection. A pure scroll only repaints.
     */
    protected final void commitSelection() {
        if (this.savedSelected != this.selected || this.savedTop != this.topIndex) {
            this.repaintUnlessSuspended();
        }
        this.notifyListeners(this.savedSelected);
    }

    /**
     * With wrapAround, a step that crosses an end stops on the end item, and only a step taken
     * from the first or last item wraps, which clampSelected does. With 10 items, 8 + 3 gives 9,
     * while 9 + 1 gives 10 and wraps to 0.
     */
    protected void moveSelection(final int diff, final boolean b) {
        this.saveSelection();
        // With b set in scroll mode 3, the view moves by the same amount.
        if (b && this.scrollMode == 3) {
            this.topIndex += diff;
        }
        if (this.wrapAround) {
            final int max = this.itemCount() - 1;
            int i = this.selected + diff;
            if (this.selected != 0 && i < 0) {
                i = 0;
            }
            if (this.selected != max && i > max) {
                i = max;
            }
            this.selected = i;
        } else {
            this.selected += diff;
        }
        this.clampSelected();
        this.scrollIntoView();
        this.commitSelection();
    }

    protected void resetActiveMenu() {
        this.activeMenu = 0;
    }

    protected void dismissActiveMenu() {
        this.activeMenu = 0;
    }

    private boolean fireOkCommand() {
        return this.fireCommand(this.findCommandOfType(Command.OK));
    }

    /**
     * Only presses (n 1) are handled. '0' switches full-screen mode, passing the flag before it
     * flips, so the first press turns it off. Other digits, '*' and '#' do nothing.
     */
    protected void handleSpecialKey(final int keyCode, final int n) {
        switch (n) {
            case 1: {
                switch (keyCode) {
                    case 48: {
                        MenuCanvas.canvas.setFullScreenMode(MenuCanvas.fullScreenFlag);
                        MenuCanvas.fullScreenFlag = !MenuCanvas.fullScreenFlag;
                        break;
                    }
                    case 49: {
                        break;
                    }
                    case 50: {
                        break;
                    }
                    case 51: {
                        break;
                    }
                    case 52: {
                        break;
                    }
                    case 53: {
                        break;
                    }
                    case 54: {
                        break;
                    }
                    case 55: {
                        break;
                    }
                    case 56: {
                        break;
                    }
                    case 57: {
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles a press (mode 1) or a repeat (mode 2). Up and down move the menu highlight if a menu
     * is open, else the list selection, and left and right close an open menu. Fire, the soft keys
     * and back act only on a press.
     */
    private void handleKeyPress(final int keyCode, final int mode) {
        boolean inMenu = false;
        final int oldMenuIndex = MenuCanvas.menuIndex;
        Vector menu = null;
        Vector opened = null;
        switch (this.activeMenu) {
            case 1: {
                inMenu = true;
                menu = ((this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems));
                break;
            }
            case 2: {
                inMenu = true;
                menu = ((this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems));
                break;
            }
        }
        final byte oldActiveMenu = this.activeMenu;
        // digits, '*' and '#'
        if ((keyCode >= 48 && keyCode <= 57) || keyCode == 42 || keyCode == 35) {
            this.handleSpecialKey(keyCode, mode);
        }
        else {
            // Values 1, 2, 5, 6 and 8 are the MIDP game actions UP, LEFT, RIGHT, DOWN and FIRE.
            // The larger values are the soft-key markers from translateKey.
            switch (translateKey(keyCode)) {
                case 1: {
                    if (inMenu) {
                        moveMenuIndex(-1, menu.size(), false);
                        break;
                    }
                    this.moveSelection(-1, false);
                    break;
                }
                case 2: {
                    this.resetActiveMenu();
                    break;
                }
                case 5: {
                    this.dismissActiveMenu();
                    break;
                }
                case 6: {
                    if (inMenu) {
                        moveMenuIndex(1, menu.size(), false);
                        break;
                    }
                    this.moveSelection(1, false);
                    break;
                }
                case 8: {
                    if (mode == 1) {
                        if (keyCode != 1000001 && keyCode != 1000002) {
                            // Fire inside an open menu closes it and runs the highlighted entry.
                            if (inMenu) {
                                this.activeMenu = 0;
                                this.fireCommand((Command) menu.elementAt(MenuCanvas.menuIndex));
                                this.repaintUnlessSuspended();
                                break;
                            }
                            // Outside a menu, fire runs the centre command, and with none it runs
                            // any command of type 4 (Command.OK). If nothing ran, both listeners
                            // get onActivate.
                            final boolean fired = ((this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand)) != null
                                    ? this.fireCommand((this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand))
                                    : this.fireOkCommand();
                            if (!fired) {
                                if (this.listener != null) {
                                    this.listener.onActivate();
                                }
                                if (MenuCanvas.globalListener != null) {
                                    MenuCanvas.globalListener.onActivate();
                                }
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }
                case 1000001: {
                    if (mode == 1) {
                        opened = this.openLeftMenu();
                    }
                    break;
                }
                case 1000002: {
                    if (mode == 1) {
                        opened = this.openRightMenu();
                    }
                    break;
                }
                case 1000003: {
                    // Back closes an open menu. Otherwise a command of type 2 (Command.BACK) runs,
                    // and the method returns at once, skipping the repaint check below.
                    if (mode == 1) {
                        switch (this.activeMenu) {
                            case 1:
                            case 2: {
                                this.activeMenu = 0;
                                this.repaintUnlessSuspended();
                                break;
                            }
                            default: {
                                final Command back;
                                if ((back = this.findCommandOfType(Command.BACK)) != null && this.fireCommand(back)) {
                                    return;
                                }
                                break;
                            }
                        }
                        final Command back;
                        if ((back = this.findCommandOfType(Command.BACK)) != null && this.fireCommand(back)) {
                            return;
                        }
                    }
                    break;
                }
            }
        }
        // Only a menu opened by this key gets its highlight placed.
        this.updateMenuIndex(opened);
        if (inMenu && oldMenuIndex != MenuCanvas.menuIndex || oldActiveMenu != this.activeMenu) {
            this.repaintUnlessSuspended();
        }
    }

    public static Canvas getCanvas() {
        return MenuCanvas.canvas;
    }

    /**
     * Mode 3, sent by handleActionKey, is ignored.
     */
    private void handleKeyAction(final int keyCode, final int mode) {
        switch (mode) {
            case 1: {
                this.handleKeyPress(keyCode, mode);
                return;
            }
            case 2: {
                this.handleKeyPress(keyCode, mode);
                break;
            }
            default:
                break;
        }
    }

    /** translateKey for canvases that are no MenuCanvas. */
    public static int mapKey(final int keyCode) {
        return translateKey(keyCode);
    }

    // Maps a key code to a game action, or to 1000001 (left soft key),
    // 1000002 (right soft key), 1000003 (back) or 1000004 (unmapped).
    private static int translateKey(final int keyCode) {
        // Navigation game actions win outright. Other keys, FIRE included, are first matched
        // against soft-key and back names from getKeyName in lower case, then against the raw
        // codes listed below, and only then fall back to their game action. Codes the device does
        // not know can make getGameAction or getKeyName throw, and those throws are swallowed.
        try {
            final int ga = MenuCanvas.canvas.getGameAction(keyCode);
            switch (ga) {
                case 1:
                case 2:
                case 5:
                case 6: {
                    return ga;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {}
        String name = null;
        try {
            name = MenuCanvas.canvas.getKeyName(keyCode).toLowerCase();
        }
        catch (IllegalArgumentException illarg) {}
        if (name != null) {
            if ("soft1".equals(name) || "soft 1".equals(name) || "soft_1".equals(name) || "softkey 1".equals(name) || "sk2(left)".equals(name) || name.startsWith("left soft")) {
                return 1000001;
            }
            if ("soft2".equals(name) || "soft 2".equals(name) || "soft_2".equals(name) || "softkey 4".equals(name) || "sk1(right)".equals(name) || name.startsWith("right soft")) {
                return 1000002;
            }
            if ("on/off".equals(name) || "back".equals(name)) {
                return 1000003;
            }
        }
        switch (keyCode) {
            case 21:
            case 57345:
            case -6:
            case -21:
            case -202:
            case 105:
            case 113:
                return 1000001;
            case 22:
            case 57346:
            case -7:
            case -22:
            case -203:
            case 106:
            case 112: {
                return 1000002;
            }
            case -11: {
                return 1000003;
            }
        }
        try {
            int action;
            // A key with no game action maps to 1000004.
            if ((action = MenuCanvas.canvas.getGameAction(keyCode)) <= 0) {
                return 1000004;
            }
            return action;
        }
        catch (Exception e) {
            return 1000004;
        }
    }

    protected final void handleKey(final int keyCode) {
        this.handleKeyAction(keyCode, 1);
    }

    /**
     * The canvas is shared, so the listener is installed on it only while this screen is shown,
     * and show() installs it otherwise.
     */
    public final void setCommandListener(final CommandListener listener) {
        this.commandListener = listener;
        if (this.isShown()) {
            MenuCanvas.canvas.setCommandListener(this.commandListener);
        }
    }

    /**
     * Commands are sent with a null Displayable. Returns false when there is no listener or no
     * command, so callers can try a fallback.
     */
    private boolean fireCommand(final Command cmd) {
        if (this.commandListener != null && cmd != null) {
            this.commandListener.commandAction(cmd, null);
            return true;
        }
        return false;
    }

    protected final void handleNavKey(final int n) {
        this.handleKeyAction(n, 2);
    }

    protected final void handleActionKey(final int n) {
        this.handleKeyAction(n, 3);
    }

    /**
     * Drags with no anchor (dragStartTop -1), or with every item already visible, are ignored. The
     * drag distance is scaled so the list area stands for the whole list: with 40 items and 200
     * px, 50 px moves 10 items. In the scroll-bar strip, three bar widths from the right edge, the
     * view moves in the finger's direction like a handle. Elsewhere it moves the opposite way, so
     * the content follows the finger. topIndex is kept within [0, count - visible].
     */
    protected void scrollByDrag(final int x, final int y) {
        if (this.dragStartTop == -1) {
            return;
        }
        final int draggableHeight = this.getBodyHeight() - this.getTitleBarHeight();
        final int totalItems = this.itemCount();
        final int visibleItems = this.getVisibleCount();
        if (totalItems == visibleItems) {
            return;
        }
        this.saveSelection();
        if (x >= this.getBodyWidth() - 3 * MenuCanvas.scrollBarWidth) {
            this.topIndex = this.dragStartTop + totalItems * (y - this.pressY) / draggableHeight;
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
            if (this.topIndex > totalItems - visibleItems) {
                this.topIndex = totalItems - visibleItems;
            }
        }
        else {
            this.topIndex = this.dragStartTop + totalItems * (this.pressY - y) / draggableHeight;
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
            if (this.topIndex > totalItems - visibleItems) {
                this.topIndex = totalItems - visibleItems;
            }
        }
        this.commitSelection();
    }

    /**
     * A press on the scroll handle only anchors a drag. Any other press is hit-tested by a
     * paintAll pass into the back buffer, in mode 2 for a tap, or mode 3 for a nearby second tap
     * when pointerEnabled is false. The press point and the current topIndex then become the drag
     * anchor.
     */
    protected void onPointerPressed(final int x, final int y) {
        if (x >= this.getBodyWidth() - 3 * MenuCanvas.scrollBarWidth && MenuCanvas.clipStart <= y && y < MenuCanvas.clipEnd) {
            this.pressY = y;
            this.dragStartTop = this.topIndex;
            return;
        }
        this.dragStartTop = -1;
        byte m = 2;
        final long currentTimeMillis = System.currentTimeMillis();
        if (MenuCanvas.pointerEnabled) {
            // The back buffer is shared with paint and is sized to the body on first use.
            if (MenuCanvas.backBuffer == null) {
                MenuCanvas.backBuffer = Image.createImage(this.getBodyWidth(), this.getBodyHeight());
            }
            this.paintAll(MenuCanvas.backBuffer.getGraphics(), (byte)2, x, y);
        }
        else {
            // a second tap close to the first one counts as a double tap
            if (currentTimeMillis - this.pressTime < 500L && Math.abs(x - this.pressX) < 10 && Math.abs(y - this.pressY) < 10) {
                m = 3;
            }
            if (MenuCanvas.backBuffer == null) {
                MenuCanvas.backBuffer = Image.createImage(this.getBodyWidth(), this.getBodyHeight());
            }
            this.paintAll(MenuCanvas.backBuffer.getGraphics(), m, x, y);
        }
        this.rememberPress(this.topIndex, x, y, currentTimeMillis);
    }

    private void rememberPress(final int topIndex, final int pressX, final int pressY, final long pressTime) {
        this.dragStartTop = topIndex;
        this.pressX = pressX;
        this.pressY = pressY;
        this.pressTime = pressTime;
    }

    /**
     * Acts only in pointer mode. Each drag point is hit-tested again as a tap, so the selection
     * follows the finger, and the point becomes the new anchor.
     */
    protected final void onPointerDragged(final int x, final int y) {
        final long now = System.currentTimeMillis();
        if (MenuCanvas.pointerEnabled) {
            if (now - this.pressTime < 500L && Math.abs(x - this.pressX) < 10) {
                Math.abs(y - this.pressY);
            }
            if (MenuCanvas.backBuffer == null) {
                MenuCanvas.backBuffer = Image.createImage(this.getBodyWidth(), this.getBodyHeight());
            }
            this.paintAll(MenuCanvas.backBuffer.getGraphics(), (byte)2, x, y);
            this.rememberPress(this.topIndex, x, y, now);
        }
    }

    /**
     * The hint is static and shows centred in the command bar of any screen without a centre
     * command. An unchanged hint causes no repaint.
     */
    public static void setHint(final String txt) {
        if (MenuCanvas.hint != null && MenuCanvas.hint.equals(txt)) {
            return;
        }
        MenuCanvas.hint = txt;
        if (MenuCanvas.canvas != null && MenuCanvas.canvas.isShown()) {
            MenuCanvas.canvas.repaint();
        }
    }

    /**
     * A non-blank text here overrides the title given to applyTitle, and a blank one restores it.
     * The marquee is reset and rebuilt on the next paint.
     */
    public final void setTitle(final String string) {
        this.titleText = string;
        if (TextUtil.isBlank(string)) {
            this.applyTitle(this.title);
        }
        this.marqueeText = null;
        this.scrollOffset = 0;
        this.marqueeDone = false;
        this.marqueeActive = false;
    }

    /**
     * A title equal to the one shown is ignored. The marquee text is the shown title three times
     * with three spaces between, so a window taken at any scroll offset stays inside the string.
     * "ABCD" gives 18 characters, offsets 0 to 7 and windows of at most 3 characters. Only the
     * title bar is repainted.
     */
    public void applyTitle(final String text) {
        final String oldTitle;
        if ((oldTitle = this.getTitleText()) != null && oldTitle.equals(text)) {
            return;
        }
        this.title = text;
        this.scrollOffset = 0;
        final String shown = this.getTitleText();
        this.marqueeText = new StringBuffer().append(shown).append("   ").append(shown).append("   ").append(shown).toString();
        this.scrollOffset = 0;
        this.marqueeDone = false;
        this.marqueeActive = false;
        if (!this.titleHidden) {
            final int width = MenuCanvas.canvas.getWidth();
            final int height = this.getTitleBarHeight();
            if (!this.repaintSuspended && this.isShown()) {
                MenuCanvas.canvas.repaint(0, 0, width, height);
            }
        }
    }

    /**
     * titleText wins unless it is blank. Otherwise title is returned, which may be null.
     */
    private String getTitleText() {
        if (TextUtil.isBlank(this.titleText)) {
            return this.title;
        }
        return this.titleText;
    }

    public final void setSelected(final int newSelected) {
        this.saveSelection();
        this.selected = newSelected;
        this.scrollIntoView();
        this.commitSelection();
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * A hidden title leaves only a frame line. Otherwise the bar is the title font height plus 3,
     * so 18 px for a 15 px font, and with icons but no title it is 3.
     */
    protected final int getTitleBarHeight() {
        if (this.titleHidden) {
            return this.lineWidth;
        }
        int ztr = 0;
        if (this.getTitleText() != null) {
            ztr = MenuCanvas.titleFont.getHeight() + 2;
        }
        if (this.icons != null && 2 > ztr) {
            ztr = 2;
        }
        return ztr + 1;
    }

    public static void requestRefresh() {
        MenuCanvas.needsRefresh = true;
    }

    /**
     * Builds the status marks: "*" while nothing is pending and "G" while busy. It also reacts to
     * a change of either state with sounds, a backlight update, a sync start and, on a scheduled
     * screen, the key lock and Ticker. The previous states are stored, so these effects run once
     * per change even though this is called several times per paint. Errors from the ticker
     * scheduling are swallowed.
     */
    private String getStatusText() {
        this.statusBuffer.setLength(0);
        final boolean pending = RequestQueue.hasPending();
        final boolean losing = RequestQueue.hasGpsFix();
        if (MenuCanvas.foregroundState != pending) {
            SoundPlayer.play(pending ? SoundPlayer.SOUND_6 : SoundPlayer.SOUND_5);
            FenmeTor.FenmeTorMidlet.getInstance().updateBacklightOnEvent(pending);
            if (pending) {
                OrderStore.getInstance().startSync();
            }
            MenuCanvas.foregroundState = pending;
            // keyLock is set while idle on a scheduled screen, and is always cleared when work
            // becomes pending.
            final boolean idle = !MenuCanvas.foregroundState;
            try {
                if (this.scheduled) {
                    MenuCanvas.keyLock = idle;
                    if (idle) {
                        Ticker ticker = new Ticker(5);
                        FenmeTor.FenmeTorMidlet.getSecondaryTimer().schedule(ticker, 0L);
                    } else {
                        Ticker.stop();
                    }
                }
                else if (!idle) {
                    MenuCanvas.keyLock = false;
                }
            } catch (final Throwable t) {
            }
        }
        if (MenuCanvas.gameModeState != losing) {
            SoundPlayer.play(losing ? SoundPlayer.SOUND_7 : SoundPlayer.SOUND_8);
            MenuCanvas.gameModeState = losing;
        }
        this.statusBuffer.append(pending ? "" : "*");
        this.statusBuffer.append(losing ? "G" : "");
        return this.statusBuffer.toString();
    }

    private int measureStatus(final Graphics g) {
        return g.getFont().stringWidth(this.getStatusText());
    }

    /**
     * Scroll mode 3 never marks an item as selected.
     */
    protected boolean isSelected(final int none) {
        return this.selected == none && this.scrollMode != 3;
    }

    /**
     * Fills a vertical gradient from colour from at the top to colour to at the bottom. With alpha 255 it draws
     * opaque bands over the inclusive rectangle x..x2, y..y2, using a third of the height as the
     * band count but at least 8, so a 30 px bar gets 10 bands of 3 px. Bands of zero height are
     * skipped. Any other alpha, from 0 to 255, is blended, and then the rectangle excludes x2 and y2.
     */
    public static void drawGradientBar(final Graphics g, final int from, final int to, final int x, final int y, final int x2, final int y2, final int alpha) {
        final int ir = from >> 16 & 0xFF;
        final int ig = from >> 8 & 0xFF;
        final int ib = from & 0xFF;
        final int jr = to >> 16 & 0xFF;
        final int jg = to >> 8 & 0xFF;
        final int jb = to & 0xFF;
        if (alpha == 255) {
            int bands = (y2 - y) / 3;
            if (bands < 0) {
                bands = -bands;
            }
            if (bands < 8) {
                bands = 8;
            }
            final int bottom = y2 + 1;
            final int right = x2 + 1;
            for (int i = 0; i < bands; ++i) {
                final int bandTop = (bottom - y) * i / bands + y;
                final int bandBottom = (bottom - y) * (i + 1) / bands + y;
                if (bandTop != bandBottom) {
                    g.setColor((jr - ir) * i / (bands - 1) + ir, (jg - ig) * i / (bands - 1) + ig, (jb - ib) * i / (bands - 1) + ib);
                    g.fillRect(x, bandTop, right - x, bandBottom - bandTop);
                }
            }
        }
        else {
            // The alpha path builds a 32 px wide ARGB tile, one colour per row, cached by height,
            // colours and alpha. It is then stamped across the width in 32 px strips, the last one
            // clipped. It needs a width above 0 and a height above 1, since rows are interpolated
            // over height - 1. rowCache only grows.
            final int al = alpha << 24;
            final int width = x2 - x;
            final int height = y2 - y;
            if (width > 0 && height > 1) {
                final int scanWidth = 32;
                final int pixelCount = height * scanWidth;
                if (MenuCanvas.rowCache == null || MenuCanvas.rowCache.length < pixelCount) {
                    MenuCanvas.rowCache = null;
                    MenuCanvas.rowCache = new int[pixelCount];
                }
                if (MenuCanvas.cachedRows != height || MenuCanvas.cachedFrom != from || MenuCanvas.cachedTo != to || MenuCanvas.cachedAlpha != alpha) {
                    int p = 0;
                    for (int j = 0; j < height; ++j) {
                        if (j * height / height != (j + 1) * height / height) {
                            final int row = (ir + j * (jr - ir) / (height - 1) << 16) | (ig + j * (jg - ig) / (height - 1) << 8) | (ib + j * (jb - ib) / (height - 1)) | al;
                            for (int col = 0; col < scanWidth; ++col) {
                                MenuCanvas.rowCache[p++] = row;
                            }
                        }
                    }
                    MenuCanvas.cachedRows = height;
                    MenuCanvas.cachedFrom = from;
                    MenuCanvas.cachedTo = to;
                    MenuCanvas.cachedAlpha = alpha;
                }
                int remaining = width;
                for (int stripX = x; stripX < x2; stripX += scanWidth) {
                    g.drawRGB(MenuCanvas.rowCache, 0, scanWidth, stripX, y, (remaining > scanWidth) ? scanWidth : remaining, height, true);
                    remaining -= scanWidth;
                }
            }
        }
    }

    public final int getItemSpacing() {
        return this.getItemLineHeight();
    }

    protected boolean paintExtra(final Graphics screen, final int y) {
        return false;
    }

    /**
     * Modes 1 and 4 draw the items inside the clip. Modes 2 and 3 hit-test the point instead and
     * return true on a hit, which stops paintAll. A hit must lie strictly inside an item and
     * between the padding and the scroll bar. Clip bounds of -1 mean no clip.
     */
    protected boolean paintItems(final Graphics gc, final int top, final byte paintMode, final int x, final int y, final int clipTop, final int clipBottom) {
        final int deviceHeight = this.getVisibleHeight();
        final int count = this.itemCount();
        final int scrollX = this.getBodyWidth() - MenuCanvas.scrollBarWidth;
        final int height = top + deviceHeight;
        if (paintMode == 1 && !intersects(top, height, clipTop, clipBottom)) {
            return false;
        }
        MenuCanvas.labelBuffer.reset();
        int itemTop = top;
        for (int i = this.topIndex; i < count; ++i) {
            final int itemHeight = this.getItemHeight(i);
            if (gc != null) {
                gc.setStrokeStyle(0);
            }
            final int splitX = this.padding;
            final int right = scrollX - 2;
            final int rowTop = itemTop;
            final int rowBottom = itemTop + itemHeight;
            if (paintMode != 1 && paintMode != 4) {
                if (rowTop < y && y < rowBottom && splitX < x && x < right) {
                    switch (paintMode) {
                        case 2: {
                            this.selectItem(i);
                            break;
                        }
                        // A double tap selects the item only in pointer mode, then runs the
                        // command of type 4 (Command.OK).
                        case 3: {
                            if (MenuCanvas.pointerEnabled) {
                                this.selectItem(i);
                            }
                            this.fireOkCommand();
                            break;
                        }
                    }
                    return true;
                }
            }
            else if (intersects(rowTop, rowBottom, clipTop, clipBottom) && gc != null) {
                this.paintContents(gc, i, splitX, rowTop, right, rowBottom, paintMode);
            }
            itemTop += itemHeight;
            if (itemTop >= height) {
                break;
            }
        }
        final int canvasHeight = MenuCanvas.canvas.getHeight();
        final int bottomBarHeight = this.getBottomBarHeight();
        // The header is drawn after the items, at the canvas bottom less the bottom bar, just
        // above the command bar.
        this.paintHeader(gc, canvasHeight - bottomBarHeight);
        return false;
    }

    /**
     * Draws only when showIcons is set and g is not null. With several icons it moves to the next
     * one on each call. Anchor 20 is TOP | LEFT.
     */
    protected final void paintHeader(final Graphics g, final int y) {
        if (this.showIcons && g != null) {
            int w = 2 * this.padding;
            g.setFont(this.getFontFor(2));
            g.setColor(this.textColor);
            final int gth = g.getFont().getHeight();
            int h = Math.max(gth, 0);
            Image icon = null;
            if (this.icons != null && this.icons.length > 0) {
                icon = this.icons[this.iconIndex];
            }
            if (icon != null) {
                final int ih = icon.getHeight();
                h = Math.max(gth, ih);
                g.drawImage(icon, this.padding, y - h + (h - ih) / 2, 20);
                w += icon.getWidth();
                if (this.icons.length > 1 && Math.abs(0L - System.currentTimeMillis()) > 200L) {
                    ++this.iconIndex;
                    if (this.iconIndex >= this.icons.length) {
                        this.iconIndex = 0;
                    }
                }
            }
            g.drawString(ResourceStore.getString((short)312), w, y - h + (h - gth) / 2, 20);
        }
    }

    /**
     * Acts only when the item differs from the current selection.
     */
    private void selectItem(final int i) {
        if (this.selected != i) {
            this.selected = i;
            this.notifyListeners(i);
            this.repaintUnlessSuspended();
        }
    }

    /**
     * selected is the previous value, and nothing fires if it equals the current selection. Both
     * this screen's listener and the global one are told.
     */
    private void notifyListeners(final int selected) {
        if (this.selected == selected) {
            return;
        }
        if (this.listener != null) {
            this.listener.onSelectionChanged(this);
        }
        if (MenuCanvas.globalListener != null) {
            MenuCanvas.globalListener.onSelectionChanged(this);
        }
    }

    public final void setDirty(final boolean on) {
        this.dirty = true;
    }

    /**
     * Finds the pixel rows from the first to the last selected item on screen and fills them with
     * the highlight at alphaTop. It frames them with lines lineWidth thick and softens the corners
     * with pixels halfway between the frame and highlight colours. The top edge is left out when
     * the item just above the view is selected as well.
     */
    private void paintSelection(final Graphics g, final int top, final int clipTop, final int clipBottom, final int count, final int limit) {
        int selTop = -1;
        int selBottom = -1;
        MenuCanvas.bounds[0] = this.lineWidth + 1;
        MenuCanvas.bounds[1] = this.getBodyWidth() - MenuCanvas.scrollBarWidth - this.lineWidth;
        final int start = MenuCanvas.bounds[0];
        final int end = MenuCanvas.bounds[1];
        int itemTop = top;
        g.setColor(this.borderColor);
        for (int index = this.topIndex; index < count; ++index) {
            final int itemHeight = this.getItemHeight(index);
            if (this.isSelected(index)) {
                if (selTop == -1) {
                    selTop = itemTop;
                }
                selBottom = itemTop + itemHeight - 1;
            }
            itemTop += itemHeight;
            if (itemTop >= limit) {
                break;
            }
        }
        if (selTop != -1 && intersects(selTop - 3, selBottom + 2, clipTop, clipBottom)) {
            selTop -= 1;
            drawGradientBar(g, this.highlightColor, this.highlightColor, start, selTop, end, selBottom, this.alphaTop);
            g.setColor(this.borderColor);
            final boolean selectedAbove = (this.topIndex > 0) ? this.isSelected(this.topIndex - 1) : false;
            if (!selectedAbove) {
                g.fillRect(start - this.lineWidth + 1, selTop - this.lineWidth + 1, end - start + 2 * this.lineWidth - 2, this.lineWidth);
            }
            g.fillRect(start - this.lineWidth, selTop - this.lineWidth + 2, this.lineWidth, selBottom - selTop + 2 * this.lineWidth - 3);
            g.fillRect(end, selTop - this.lineWidth + 2, this.lineWidth, selBottom - selTop + 2 * this.lineWidth - 3);
            g.fillRect(start - this.lineWidth + 1, selBottom, end - start + 2 * this.lineWidth - 2, this.lineWidth);
            g.setColor(blendColor(this.borderColor, this.highlightColor, 50));
            if (!selectedAbove) {
                g.fillRect(start, selTop + 1, 1, 1);
                g.fillRect(start, selBottom - 1, 1, 1);
            }
            g.fillRect(end - 1, selTop + 1, 1, 1);
            g.fillRect(end - 1, selBottom - 1, 1, 1);
        }
    }

    protected static boolean inRange(final int index, final int from, final int to) {
        return from <= index && index <= to;
    }

    /**
     * Closed-range overlap test. Any -1 means no clip and always counts as overlapping.
     */
    private static boolean intersects(final int from1, final int to1, final int from2, final int to2) {
        return (from1 == -1 || to1 == -1 || from2 == -1 || to2 == -1 || inRange(from1, from2, to2)) || inRange(to1, from2, to2) || inRange(from2, from1, to1) || inRange(to2, from1, to1);
    }

    /**
     * Adds delta to each channel, clamped to 0..255, and drops the alpha byte. tintColor(0xC0C0C0,
     * -64) is 0x808080.
     */
    public static int tintColor(final int color, final int delta) {
        int r = (color & 0xFF) + delta;
        int g = (color >> 8 & 0xFF) + delta;
        int b = (color >> 16 & 0xFF) + delta;
        if (r < 0) {
            r = 0;
        }
        if (r > 255) {
            r = 255;
        }
        if (g < 0) {
            g = 0;
        }
        if (g > 255) {
            g = 255;
        }
        if (b < 0) {
            b = 0;
        }
        if (b > 255) {
            b = 255;
        }
        return r | g << 8 | b << 16;
    }

    /**
     * Moves each channel the given percent of the way from one colour to the other, dropping alpha.
     * 50 between black and white gives 0x7F7F7F.
     */
    public static int blendColor(final int from, final int to, final int percent) {
        final int r1 = from & 0xFF;
        final int g1 = from >> 8 & 0xFF;
        final int b1 = from >> 16 & 0xFF;
        final int r2 = to & 0xFF;
        final int g2 = to >> 8 & 0xFF;
        final int b2 = to >> 16 & 0xFF;
        int r = percent * (r2 - r1) / 100 + r1;
        int g = percent * (g2 - g1) / 100 + g1;
        int b = percent * (b2 - b1) / 100 + b1;
        if (r < 0) {
            r = 0;
        }
        if (r > 255) {
            r = 255;
        }
        if (g < 0) {
            g = 0;
        }
        if (g > 255) {
            g = 255;
        }
        if (b < 0) {
            b = 0;
        }
        if (b > 255) {
            b = 255;
        }
        return r | g << 8 | b << 16;
    }

    /**
     * Black for light colours (channel sum above 300), white otherwise. 0x808080 sums to 384 and
     * gets black.
     */
    public static int contrastColor(final int color) {
        return ((color & 0xFF) + (color >> 8 & 0xFF) + (color >> 16 & 0xFF) > 300) ? 0 : 16777215;
    }

    // paintMode 1 draws the screen, 2 and 3 hit-test a tap (3: double tap)
    private void paintAll(final Graphics g, final byte paintMode, final int x, final int y) {
        // Mode 1 draws in this order: list background, title bar, selection, items (or paintExtra
        // while the key lock is on for a scheduled screen), scroll bar, command bar, and the open
        // menu last so it lies on top. Hit testing asks the command bar, then the menu, then the
        // items, and the first one to claim the point wins.
        final int bodyHeight = this.getBodyHeight();
        final int startY = this.getTitleBarHeight();
        final int visible = this.getVisibleCount();
        final int bottomBarHeight = this.getBottomBarHeight();
        switch (paintMode) {
            case 1: {
                final int screenTop = g.getClipY();
                final int screenBottom = screenTop + g.getClipHeight();
                g.setColor(this.backColor);
                final int max = Math.max(startY, screenTop);
                final int min = Math.min(startY + this.getVisibleHeight(), screenBottom);
                g.fillRect(0, max, this.getBodyWidth() - MenuCanvas.scrollBarWidth, min - max);
                if (this.getTitleText() != null) {
                    final int w = this.getBodyWidth();
                    if (this.titleHidden) {
                        g.setColor(this.backColor);
                        g.fillRect(0, 0, w, this.lineWidth);
                    }
                    else {
                        g.setFont(MenuCanvas.titleFont);
                        final int bottom = this.getTitleBarHeight();
                        drawGradientBar(g, this.baseColor, tintColor(this.baseColor, -64), 0, 0, w, bottom, 255);
                        g.setColor(tintColor(this.baseColor, -128));
                        g.drawLine(0, bottom - 1, w, bottom - 1);
                        final int right = 2 + FenmeTor.Settings.getInstance().getInt(71);
                        final String ti = this.getTitleText();
                        String txt = ti;
                        if (!TextUtil.isBlank(ti)) {
                            boolean fits = false;
                            // The fit test runs once per title, and a title that fits beside the
                            // status marks is drawn whole.
                            if (!this.marqueeDone) {
                                this.marqueeDone = true;
                                if (right + g.getFont().stringWidth(ti) < this.getBodyWidth() - this.measureStatus(g)) {
                                    this.marqueeActive = false;
                                    fits = true;
                                }
                                else {
                                    this.marqueeActive = true;
                                }
                            }
                            if (!fits && this.marqueeActive) {
                                boolean throttled = false;
                                // The marquee advances at most once every 300 ms, and repaints in
                                // between reuse the cached window.
                                if (this.marqueeTime == 0L) {
                                    this.marqueeTime = System.currentTimeMillis();
                                }
                                else if (Math.abs(System.currentTimeMillis() - this.marqueeTime) < 300L) {
                                    txt = this.marqueeCache;
                                    throttled = true;
                                }
                                if (!throttled) {
                                    if (this.marqueeText == null) {
                                        this.scrollOffset = 0;
                                        this.marqueeText = new StringBuffer().append(ti).append("   ").append(ti).append("   ").append(ti).toString();
                                    }
                                    // The offset runs through one period of the tripled text
                                    // (title length plus 3) and then restarts.
                                    if (this.scrollOffset++ > 2 + ti.length()) {
                                        this.scrollOffset = 0;
                                    }
                                    final String sub = this.marqueeText.substring(this.scrollOffset, this.scrollOffset + this.marqueeLength);
                                    final int maxX = this.getBodyWidth() - this.measureStatus(g);
                                    // The window grows or shrinks one character at a time until
                                    // the text ends just before the status marks, and it stays
                                    // shorter than the title.
                                    if (right + g.getFont().stringWidth(sub) >= maxX) {
                                        while (right + g.getFont().stringWidth(this.marqueeText.substring(this.scrollOffset, this.scrollOffset + this.marqueeLength)) > maxX && this.marqueeLength >= 0) {
                                            --this.marqueeLength;
                                        }
                                    }
                                    else {
                                        while (right + g.getFont().stringWidth(this.marqueeText.substring(this.scrollOffset, this.scrollOffset + this.marqueeLength + 1)) < maxX && this.marqueeLength + 1 < ti.length()) {
                                            ++this.marqueeLength;
                                        }
                                    }
                                    txt = this.marqueeText.substring(this.scrollOffset, this.scrollOffset + this.marqueeLength);
                                    this.marqueeCache = txt;
                                    this.marqueeTime = System.currentTimeMillis();
                                }
                            }
                        }
                        g.setColor(this.titleTextColor);
                        g.drawString(txt, right, (bottom - MenuCanvas.titleFont.getHeight()) / 2, 20);
                        final String stat = this.getStatusText();
                        final int statX = this.getBodyWidth() - this.measureStatus(g);
                        final int statY = (bottom - MenuCanvas.titleFont.getHeight()) / 2;
                        if (!TextUtil.isBlank(stat)) {
                            g.setColor(this.titleTextColor);
                            g.drawString(stat, statX, statY, 20);
                        }
                    }
                }
                if (paintMode == 1 && (!MenuCanvas.keyLock || !this.scheduled)) {
                    this.paintSelection(g, startY, screenTop, screenBottom, this.itemCount(), startY + this.getVisibleHeight());
                }
                if (MenuCanvas.keyLock && this.scheduled) {
                    this.paintExtra(g, startY);
                }
                else {
                    this.paintItems(g, startY, paintMode, x, y, screenTop, screenBottom);
                }
                final int scrollX = this.getBodyWidth() - MenuCanvas.scrollBarWidth;
                final int top = this.getBodyHeight() - bottomBarHeight;
                final int totalItems = this.itemCount();
                final boolean draggable = totalItems > visible && totalItems > 0;
                // A track that darkens to pure black is drawn mid grey instead.
                int bgColor = tintColor(this.backColor, -16);
                if (bgColor == 0) {
                    bgColor = 8421504;
                }
                g.setStrokeStyle(0);
                g.setColor(bgColor);
                g.fillRect(scrollX + 1, startY, MenuCanvas.scrollBarWidth - 1, top - startY);
                g.setColor(tintColor(bgColor, -64));
                g.drawLine(scrollX, startY, scrollX, top);
                if (draggable) {
                    // The handle length is the visible share of the track, at least 7 px, and its
                    // position scales topIndex over the free track. For a track from 20 to 220
                    // with 40 items and 10 visible, the handle is 50 px and topIndex 30 puts it at
                    // 170..220. The bounds are kept for onPointerPressed.
                    int handleLength = (top - startY) * visible / totalItems;
                    if (handleLength < 7) {
                        handleLength = 7;
                    }
                    MenuCanvas.clipStart = this.topIndex * (top - handleLength - startY) / (totalItems - visible) + startY;
                    MenuCanvas.clipEnd = MenuCanvas.clipStart + handleLength;
                    final int widget = this.baseColor;
                    g.setColor(widget);
                    g.fillRect(scrollX + 1, MenuCanvas.clipStart + 1, MenuCanvas.scrollBarWidth - 2, MenuCanvas.clipEnd - MenuCanvas.clipStart - 2);
                    g.setColor(blendColor(widget, 0, 70));
                    g.drawRect(scrollX, MenuCanvas.clipStart, MenuCanvas.scrollBarWidth - 1, MenuCanvas.clipEnd - MenuCanvas.clipStart - 1);
                    g.setColor(tintColor(widget, 96));
                    g.drawLine(scrollX + 1, MenuCanvas.clipStart + 1, scrollX + 1, MenuCanvas.clipEnd - 3);
                    g.drawLine(scrollX + 1, MenuCanvas.clipStart + 1, scrollX + MenuCanvas.scrollBarWidth - 2, MenuCanvas.clipStart + 1);
                }
                // The command bar is drawn only when the clip reaches it.
                if (bottomBarHeight != 0 && screenBottom >= bodyHeight - bottomBarHeight) {
                    this.paintCommandBar(g, bottomBarHeight, paintMode, x, y);
                }
                this.paintMenuFor(g, bottomBarHeight, paintMode, x, y);
                return;
            }
            case 2:
            case 3: {
                // In pointer mode a double tap skips the command bar.
                if (bottomBarHeight != 0 && (!MenuCanvas.pointerEnabled || paintMode != 3) && this.paintCommandBar(g, bottomBarHeight, paintMode, x, y)) {
                    return;
                }
                if (this.paintMenuFor(g, bottomBarHeight, paintMode, x, y)) {
                    return;
                }
                if (this.paintItems(g, startY, paintMode, x, y, -1, -1)) {
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * needsRefresh re-applies the theme once, on the next paint of any screen. A double-buffered
     * canvas is drawn directly. Otherwise the frame goes through the shared back buffer, and if
     * that throws it is drawn directly.
     */
    protected final void paint(final Graphics g) {
        if (this.repaintSuspended) {
            return;
        }
        if (MenuCanvas.needsRefresh) {
            MenuCanvas.needsRefresh = false;
            FenmeTor.CommandManager.applyThemeTo(this, this.titleHidden, -1, false);
        }
        if (MenuCanvas.canvas.isDoubleBuffered()) {
            this.paintAll(g, (byte)1, -1, -1);
            return;
        }
        try {
            if (MenuCanvas.backBuffer == null) {
                MenuCanvas.backBuffer = Image.createImage(this.getBodyWidth(), this.getBodyHeight());
            }
            this.paintAll(MenuCanvas.backBuffer.getGraphics(), (byte)1, -1, -1);
            g.drawImage(MenuCanvas.backBuffer, 0, 0, 20);
        }
        catch (Exception ex) {
            this.paintAll(g, (byte)1, -1, -1);
        }
    }

    /**
     * Draws the label left by drawItem in labelBuffer, with the font chosen by its fontStyle and its
     * color field as the colour, centred between top and bottom.
     */
    protected void paintContents(final Graphics g, final int index, final int left, final int top, final int right, final int bottom, final int paintMode) {
        MenuCanvas.labelBuffer.reset();
        this.drawItem(index, MenuCanvas.labelBuffer);
        if (MenuCanvas.labelBuffer.text != null) {
            final Font f = this.getFontFor(MenuCanvas.labelBuffer.fontStyle);
            g.setFont(f);
            g.setColor(MenuCanvas.labelBuffer.color);
            g.drawString(MenuCanvas.labelBuffer.text, left + 1, (top + bottom - f.getHeight()) / 2, 20);
        }
    }

    /**
     * Pairs with restoreSelection. Repaints stop and the selection is kept, to be restored and
     * repainted later.
     */
    public final void freezeSelection() {
        this.repaintSuspended = true;
        this.frozenSelected = this.selected;
    }

    public final void suspendRepaint() {
        this.repaintSuspended = true;
    }

    public final void restoreSelection() {
        this.selected = this.frozenSelected;
        this.resumeRepaint();
    }

    public final void resumeRepaint() {
        this.repaintSuspended = false;
        this.repaintUnlessSuspended();
    }

    /**
     * -1 means the body follows the canvas size.
     */
    protected final int getBodyHeight() {
        if (this.forcedHeight == -1) {
            return MenuCanvas.canvas.getHeight();
        }
        return this.forcedHeight;
    }

    protected final int getBodyWidth() {
        final int canvasW = MenuCanvas.canvas.getWidth();
        if (this.forcedWidth == -1) {
            return canvasW;
        }
        return this.forcedWidth;
    }

    public static int getDisplayWidth() {
        return MenuCanvas.canvas.getWidth();
    }

    public static int getDisplayHeight() {
        return MenuCanvas.canvas.getHeight();
    }

    /**
     * Searches the left soft command, then the right one, then the left and right menus from the
     * last entry, so the newest matching entry wins. Commands are read through commandMapper when
     * one is set.
     */
    private Command findCommandOfType(final int id) {
        final Command ml;
        if ((ml = ((this.commandMapper == null) ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand))) != null && ml.getCommandType() == id) {
            return ((this.commandMapper == null) ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand));
        }
        final Command mr;
        if ((mr = ((this.commandMapper == null) ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand))) != null && mr.getCommandType() == id) {
            return ((this.commandMapper == null) ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand));
        }
        Vector v;
        for (int i = (v = ((this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems))).size() - 1; i >= 0; --i) {
            final Command cmd;
            if ((cmd = (Command)v.elementAt(i)).getCommandType() == id) {
                return cmd;
            }
        }
        for (int j = (v = ((this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems))).size() - 1; j >= 0; --j) {
            final Command cmd2;
            if ((cmd2 = (Command)v.elementAt(j)).getCommandType() == id) {
                return cmd2;
            }
        }
        return null;
    }

    /**
     * Slots are 1 for the left soft key, 2 for the right and 5 for the centre; any other gives
     * null.
     */
    public final Command getCommand(final byte cmd) {
        switch (cmd) {
            case 1: {
                return (this.commandMapper == null) ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand);
            }
            case 2: {
                return (this.commandMapper == null) ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand);
            }
            case 5: {
                return (this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Slots 1, 2 and 5 replace a soft key and repaint. Slots 3 and 4 append to the left or right
     * menu without a repaint, skip a command already there, and mark the menu for sorting.
     */
    public final void setCommand(final Command cmd, final byte index) {
        switch (index) {
            case 1: {
                this.leftCommand = cmd;
                this.repaintUnlessSuspended();
                return;
            }
            case 2: {
                this.rightCommand = cmd;
                this.repaintUnlessSuspended();
                return;
            }
            case 5: {
                this.closeCommand = cmd;
                this.repaintUnlessSuspended();
                return;
            }
            case 3: {
                final Vector menu = (this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems);
                if (menu.indexOf(cmd) == -1) {
                    menu.addElement(cmd);
                    this.leftMenuDirty = false;
                    return;
                }
                return;
            }
            case 4: {
                final Vector menu2 = (this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems);
                if (menu2.indexOf(cmd) == -1) {
                    menu2.addElement(cmd);
                    this.rightMenuDirty = false;
                }
            }
        }
    }

    /**
     * Removing a soft-key command also empties that key's menu. Any other command is removed from
     * both menus.
     */
    public final void removeCommand(final Command cmd) {
        if (cmd == ((this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand))) {
            this.closeCommand = null;
            this.repaintUnlessSuspended();
            return;
        }
        if (cmd == ((this.commandMapper == null) ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand))) {
            this.leftCommand = null;
            ((this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems)).removeAllElements();
            this.repaintUnlessSuspended();
            return;
        }
        if (cmd == ((this.commandMapper == null) ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand))) {
            this.rightCommand = null;
            ((this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems)).removeAllElements();
            this.repaintUnlessSuspended();
            return;
        }
        ((this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems)).removeElement(cmd);
        ((this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems)).removeElement(cmd);
    }

    public final void clearAllCommands() {
        this.leftCommand = null;
        this.rightCommand = null;
        this.closeCommand = null;
        ((this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems)).removeAllElements();
        ((this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems)).removeAllElements();
    }

    final void clearActiveMenu() {
        this.activeMenu = 0;
    }

    /**
     * Without a menu, the left command runs directly and null is returned. With one, a second
     * press closes the open menu, and otherwise the menu is sorted if new items arrived and then
     * opened. The returned menu goes to updateMenuIndex.
     */
    private Vector openLeftMenu() {
        Vector menu = null;
        if ((this.commandMapper == null ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand)) != null) {
            if ((this.commandMapper == null ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems)).size() == 0) {
                if (this.fireCommand(this.commandMapper == null ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand))) {
                    return null;
                }
            }
            else if (this.activeMenu == 1) {
                this.activeMenu = 0;
            }
            else {
                if (!this.leftMenuDirty) {
                    sortByPriority(this.commandMapper == null ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems));
                    this.leftMenuDirty = true;
                }
                this.activeMenu = 1;
                menu = (this.commandMapper == null ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems));
            }
        }
        return menu;
    }

    /**
     * Same as openLeftMenu, for the right soft key.
     */
    private Vector openRightMenu() {
        Vector menu = null;
        if ((this.commandMapper == null ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand)) != null) {
            if ((this.commandMapper == null ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems)).size() == 0) {
                if (this.fireCommand(this.commandMapper == null ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand))) {
                    return null;
                }
            }
            else if (this.activeMenu == 2) {
                this.activeMenu = 0;
            }
            else {
                if (!this.rightMenuDirty) {
                    sortByPriority(this.commandMapper == null ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems));
                    this.rightMenuDirty = true;
                }
                this.activeMenu = 2;
                menu = (this.commandMapper == null ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems));
            }
        }
        return menu;
    }

    /**
     * In pointer mode, menu rows are as tall as the bottom bar height given to setPointerMode.
     */
    private static int getMenuItemHeight() {
        int itemHeight = MenuCanvas.titleFont.getHeight();
        if (MenuCanvas.pointerEnabled) {
            itemHeight = MenuCanvas.bottomBarHeight;
        }
        return itemHeight;
    }

    /**
     * The highlight starts on the entry whose label matches the centre command, ignoring case. If
     * commandMapper has a matching default command, that entry is used instead, and otherwise the
     * last entry. A menu taller than the list area shows as many rows as fit, ending at the last
     * entry. 10 entries of 20 px need 220 px, so a 150 px area shows 7 rows starting at entry 3.
     */
    private void updateMenuIndex(final Vector items) {
        if (items == null) {
            return;
        }
        Command def = (this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand);
        boolean foundDef = false;
        if (def != null) {
            final Enumeration keys = items.elements();
            int i = 0;
            while (keys.hasMoreElements()) {
                if (((Command) keys.nextElement()).getLabel().equalsIgnoreCase(def.getLabel())) {
                    MenuCanvas.menuIndex = i;
                    foundDef = true;
                    break;
                }
                ++i;
            }
            if (this.commandMapper != null && (def = this.commandMapper.getDefaultCommand()) != null) {
                final Enumeration keys2 = items.elements();
                int k = 0;
                while (keys2.hasMoreElements()) {
                    if (((Command) keys2.nextElement()).getLabel().equalsIgnoreCase(def.getLabel())) {
                        MenuCanvas.menuIndex = k;
                        foundDef = true;
                        break;
                    }
                    ++k;
                }
            }
            if (!foundDef) {
                MenuCanvas.menuIndex = items.size() - 1;
            }
        }
        else {
            MenuCanvas.menuIndex = items.size() - 1;
        }
        final int size = items.size();
        final int menuHeight = menuHeightFor(size);
        final int deviceHeight = this.getVisibleHeight();
        if (menuHeight > deviceHeight) {
            MenuCanvas.visibleCount = deviceHeight / getMenuItemHeight();
            MenuCanvas.firstVisible = size - MenuCanvas.visibleCount;
        }
        else {
            MenuCanvas.visibleCount = size;
            MenuCanvas.firstVisible = 0;
        }
    }

    /**
     * With scrollOnly false the highlight moves with wraparound, and the window scrolls to keep it visible.
     * With scrollOnly true, used by the arrow areas, only the window scrolls, kept within [0, size -
     * visibleCount].
     */
    private static void moveMenuIndex(final int delta, final int size, final boolean scrollOnly) {
        if (!scrollOnly) {
            MenuCanvas.menuIndex += delta;
            if (MenuCanvas.menuIndex >= size) {
                MenuCanvas.menuIndex = 0;
            }
            if (MenuCanvas.menuIndex < 0) {
                MenuCanvas.menuIndex = size - 1;
            }
            if (MenuCanvas.menuIndex >= MenuCanvas.firstVisible + MenuCanvas.visibleCount) {
                MenuCanvas.firstVisible = MenuCanvas.menuIndex - MenuCanvas.visibleCount + 1;
            }
            if (MenuCanvas.menuIndex < MenuCanvas.firstVisible) {
                MenuCanvas.firstVisible = MenuCanvas.menuIndex;
            }
        }
        else {
            MenuCanvas.firstVisible += delta;
            if (MenuCanvas.firstVisible < 0) {
                MenuCanvas.firstVisible = 0;
            }
            if (MenuCanvas.firstVisible >= size - MenuCanvas.visibleCount) {
                MenuCanvas.firstVisible = size - MenuCanvas.visibleCount;
            }
        }
    }

    /**
     * Draws the soft-key bar in mode 1 or hit-tests it in mode 2; mode 3 never hits. The width
     * splits into two equal buttons, or three with a centre command in the middle. A tap on a soft
     * key opens its menu or runs its command, and a tap on the centre runs the centre command.
     */
    private boolean paintCommandBar(final Graphics g, final int barHeight, final byte paintMode, final int x, final int y) {
        final int top = this.getBodyHeight() - barHeight;
        final int bottom = this.getBodyHeight();
        final int right = this.getBodyWidth();
        final int padding = barHeight / 4;
        boolean tapped = false;
        if (paintMode == 3) {
            return false;
        }
        if (paintMode == 1) {
            if (this.titleHidden) {
                g.setColor(this.backColor);
                g.fillRect(0, top, right, bottom - top);
                return false;
            }
            final int topColor = tintColor(this.baseColor, -32);
            final int bottomColor = tintColor(this.baseColor, -102);
            // The bar gradient is cached by its two colours and size, and is rebuilt only when one
            // of them changes.
            if (topColor != MenuCanvas.cachedBase || bottomColor != MenuCanvas.cachedTarget || MenuCanvas.gradientCache == null || MenuCanvas.gradientCache.length != barHeight * right) {
                MenuCanvas.gradientCache = new int[barHeight * right];
                final int r1 = topColor >> 16 & 0xFF;
                final int g1 = topColor >> 8 & 0xFF;
                final int b1 = topColor & 0xFF;
                final int r2 = bottomColor >> 16 & 0xFF;
                final int g2 = bottomColor >> 8 & 0xFF;
                final int b2 = bottomColor & 0xFF;
                final int centre = right / 2;
                final int third = right / 3;
                int p = 0;
                for (int j = 0; j < barHeight; ++j) {
                    final int rowR = r1 + j * (r2 - r1) / (barHeight - 1);
                    final int rowG = g1 + j * (g2 - g1) / (barHeight - 1);
                    final int rowB = b1 + j * (b2 - b1) / (barHeight - 1);
                    for (int k = 0; k < right; ++k) {
                        // brighten towards the horizontal centre
                        int extra = k - centre;
                        if (extra < 0) {
                            extra = -extra;
                        }
                        int dist = third - extra;
                        if (dist < 0) {
                            dist = 0;
                        }
                        // The boost is +96 at the centre and fades to 0 a third of the width away.
                        // On a 240 px bar that is +96 at x 120, +48 at x 80 and nothing before x
                        // 40. It needs barHeight above 1 and a width of at least 3.
                        final int bright = dist * 96 / third;
                        int r = rowR + bright;
                        int green = rowG + bright;
                        int b = rowB + bright;
                        if (r < 0) {
                            r = 0;
                        }
                        if (r > 255) {
                            r = 255;
                        }
                        if (green < 0) {
                            green = 0;
                        }
                        if (green > 255) {
                            green = 255;
                        }
                        if (b < 0) {
                            b = 0;
                        }
                        if (b > 255) {
                            b = 255;
                        }
                        MenuCanvas.gradientCache[p++] = (r << 16 | green << 8 | b);
                    }
                }
                MenuCanvas.cachedBase = topColor;
                MenuCanvas.cachedTarget = bottomColor;
            }
            g.drawRGB(MenuCanvas.gradientCache, 0, right, 0, top, right, barHeight, false);
        }
        g.setFont(MenuCanvas.titleFont);
        // Labels sit centred in the bar, 2 px low. Anchor 20 is TOP | LEFT and 17 is TOP |
        // HCENTER.
        final int ty = (top + bottom - getMenuItemHeight()) / 2 + 2;
        final Command cn = (this.commandMapper == null) ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand);
        final int btnWidth = this.getBodyWidth() / (2 + ((cn == null) ? 0 : 1));
        if ((this.commandMapper == null ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand)) != null) {
            if (paintMode == 2 && contains(x, y, 0, top, btnWidth, bottom)) {
                this.updateMenuIndex(this.openLeftMenu());
                this.repaintUnlessSuspended();
                return true;
            }
            // The soft key whose menu is open is drawn pressed, and it hides the centre label and
            // the hint.
            if (this.activeMenu == 1) {
                tapped = true;
                drawGradientBar(g, tintColor(this.baseColor, -64), tintColor(this.baseColor, -32), 0, top, btnWidth, bottom, 255);
            }
            final String ml = (this.commandMapper == null ? this.leftCommand : this.commandMapper.mapCommand(this.leftCommand)).getLabel();
            g.setColor(this.titleTextColor);
            g.drawString(ml, padding, ty, 20);
        }
        if ((this.commandMapper == null ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand)) != null) {
            if (paintMode == 2 && contains(x, y, btnWidth * ((cn == null) ? 1 : 2), top, right, bottom)) {
                this.updateMenuIndex(this.openRightMenu());
                this.repaintUnlessSuspended();
                return true;
            }
            final String mr = (this.commandMapper == null ? this.rightCommand : this.commandMapper.resolveCommand(this.rightCommand)).getLabel();
            if (this.activeMenu == 2) {
                tapped = true;
                drawGradientBar(g, tintColor(this.baseColor, -64), tintColor(this.baseColor, -32), btnWidth * ((cn == null) ? 1 : 2), top, right, bottom, 255);
            }
            g.setColor(this.titleTextColor);
            g.drawString(mr, right - padding - MenuCanvas.titleFont.stringWidth(mr), ty, 20);
        }
        if (cn != null && !tapped) {
            if (paintMode == 2 && contains(x, y, btnWidth, top, btnWidth * 2, bottom)) {
                if ((this.commandMapper == null ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand)) != null) {
                    this.fireCommand(this.commandMapper == null ? this.closeCommand : this.commandMapper.translateCommand(this.closeCommand));
                }
                this.repaintUnlessSuspended();
                return true;
            }
            final String mc = cn.getLabel();
            g.setColor(this.titleTextColor);
            g.drawString(mc, right / 2, ty, 17);
        }
        else if (!tapped && MenuCanvas.hint != null && !MenuCanvas.hideLabel) {
            // outlined hint text in the centre of the bar
            final int xx = (right - MenuCanvas.titleFont.stringWidth(MenuCanvas.hint)) / 2;
            final int color = this.titleTextColor;
            // The outline is four copies offset by one pixel in the contrasting colour.
            final int shadow = contrastColor(this.titleTextColor);
            g.setColor(shadow);
            g.drawString(MenuCanvas.hint, xx - 1, ty, 20);
            g.drawString(MenuCanvas.hint, xx + 1, ty, 20);
            g.drawString(MenuCanvas.hint, xx, ty - 1, 20);
            g.drawString(MenuCanvas.hint, xx, ty + 1, 20);
            g.setColor(color);
            g.drawString(MenuCanvas.hint, xx, ty, 20);
        }
        g.setColor(tintColor(this.baseColor, -128));
        g.drawLine(0, top, right, top);
        return false;
    }

    public final void setUseAltHeight(final boolean flag) {
        this.useAltHeight = flag;
    }

    protected final int getItemLineHeight() {
        return this.useAltHeight ? MenuCanvas.altItemHeight : this.lineHeight;
    }

    /**
     * A hidden title leaves only a frame line. Otherwise the height is the font height from
     * setPointerMode in pointer mode, or the title font height, plus 3.
     */
    protected final int getBottomBarHeight() {
        if (this.titleHidden) {
            return this.lineWidth;
        }
        if (MenuCanvas.pointerEnabled) {
            return MenuCanvas.fontHeight + 3;
        }
        return MenuCanvas.titleFont.getHeight() + 3;
    }

    private boolean paintMenuFor(final Graphics g, final int bh, final byte paintMode, final int x, final int y) {
        switch (this.activeMenu) {
            case 1: {
                return this.paintMenu(g, (this.commandMapper == null) ? this.leftMenuItems : this.commandMapper.filterCommands(this.leftMenuItems), this.getBodyHeight() - bh, 4, paintMode, x, y);
            }
            case 2: {
                return this.paintMenu(g, (this.commandMapper == null) ? this.rightMenuItems : this.commandMapper.addCommands(this.rightMenuItems), this.getBodyHeight() - bh, 8, paintMode, x, y);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Holds one row more than the entries, leaving half a row above and below for the scroll
     * arrows.
     */
    private static int menuHeightFor(final int size) {
        final int h = getMenuItemHeight();
        return h + h * size;
    }

    private static boolean contains(final int px, final int py, final int x1, final int y1, final int x2, final int y2) {
        return x1 <= px && px < x2 && y1 <= py && py < y2;
    }

    /**
     * Hit-tests or draws a scroll arrow made of three 2x2 dots 5 px apart. A tap scrolls the menu
     * by delta without moving the highlight.
     */
    private boolean paintArrow(final Graphics g, final int x1, final int y1, final int x2, final int y2, final byte paintMode, final int x3, final int y3, final int delta, final int count) {
        switch (paintMode) {
            case 2:
            case 3: {
                if (contains(x3, y3, x1, y1, x2, y2)) {
                    moveMenuIndex(delta, count, true);
                    this.repaintUnlessSuspended();
                    return true;
                }
                break;
            }
            case 1: {
                g.setColor(this.textColor);
                final int y4 = (y1 + y2 - 2) / 2;
                for (int i = -1; i <= 1; ++i) {
                    g.fillRect((x1 + x2) / 2 - i * 5, y4, 2, 2);
                }
                break;
            }
        }
        return false;
    }

    /**
     * The menu is as wide as its widest label plus a third of a row on each side, at most the
     * canvas width less 4. side places it 2 px from the left edge (4) or the right edge (8), and
     * it ends at bottom. Arrow areas half a row tall appear only when there are entries above or
     * below the window.
     */
    private boolean paintMenu(final Graphics g, final Vector items, final int bottom, final int side, final byte paintMode, final int x, final int y) {
        final int h = getMenuItemHeight();
        final int pad = h / 3;
        final int half = h / 2;
        final int size = items.size();
        int w = 0;
        final int h2 = menuHeightFor(MenuCanvas.visibleCount);
        for (int i = 0; i < size; ++i) {
            final Command cmd = (Command)items.elementAt(i);
            final int lw;
            if ((lw = MenuCanvas.titleFont.stringWidth(cmd.getLabel())) > w) {
                w = lw;
            }
        }
        w += pad << 1;
        if (w > MenuCanvas.canvas.getWidth() - 4) {
            w = MenuCanvas.canvas.getWidth() - 4;
        }
        final int top = bottom - h2;
        int left = 0;
        switch (side) {
            case 4: {
                left = 2;
                break;
            }
            case 8: {
                left = this.getBodyWidth() - w - 2;
                break;
            }
        }
        if (paintMode == 1) {
            final int c1 = tintColor(this.backColor, 24);
            final int c2 = tintColor(this.backColor, -24);
            drawGradientBar(g, c1, c2, left, top, left + w, top + h2, this.alphaBottom);
        }
        if (MenuCanvas.firstVisible != 0 && this.paintArrow(g, left, top, left + w, top + half, paintMode, x, y, -1, size)) {
            return true;
        }
        if (MenuCanvas.firstVisible + MenuCanvas.visibleCount != size && this.paintArrow(g, left, top + h2 - half, left + w, top + h2, paintMode, x, y, 1, size)) {
            return true;
        }
        g.setFont(MenuCanvas.titleFont);
        int labelY = top + half;
        // The highlight row is filled in the contrast of the background, so its label is drawn in
        // backColor.
        for (int j = MenuCanvas.firstVisible, n2 = 0; n2 < MenuCanvas.visibleCount; ++n2, labelY += h, ++j) {
            if (j == MenuCanvas.menuIndex && paintMode == 1) {
                g.setColor(contrastColor(this.backColor));
                g.fillRect(left, labelY - 1, w + 1, h + 2);
            }
        }
        labelY = top + half;
        int k = MenuCanvas.firstVisible;
        int n2 = 0;
        while (n2 < Math.min(MenuCanvas.visibleCount, items.size())) {
            final Command cmd = (Command)items.elementAt(k);
            // Without pointer mode a tap (mode 2) runs the entry. In pointer mode, mode 2 only
            // draws the labels and mode 3 runs the entry. Each run closes the menu first.
            switch (paintMode) {
                case 2: {
                    if (MenuCanvas.pointerEnabled) {
                        g.setColor((k == MenuCanvas.menuIndex) ? this.backColor : this.textColor);
                        g.drawString(cmd.getLabel(), left + pad, labelY, 20);
                        break;
                    }
                    if (contains(x, y, left, labelY, left + w, labelY + h)) {
                        this.activeMenu = 0;
                        this.repaintUnlessSuspended();
                        this.fireCommand(cmd);
                        return true;
                    }
                    break;
                }
                case 3: {
                    if (MenuCanvas.pointerEnabled && contains(x, y, left, labelY, left + w, labelY + h)) {
                        this.activeMenu = 0;
                        this.repaintUnlessSuspended();
                        this.fireCommand(cmd);
                        return true;
                    }
                    break;
                }
                case 1: {
                    g.setColor((k == MenuCanvas.menuIndex) ? this.backColor : this.textColor);
                    g.drawString(cmd.getLabel(), left + pad, labelY, 20);
                    break;
                }
            }
            labelY += h;
            ++n2;
            ++k;
        }
        if (paintMode == 1) {
            g.setColor(this.textColor);
            g.drawRect(left, top, w, h2);
        }
        return false;
    }

    /**
     * Stable bubble sort by descending getPriority(), so equal priorities keep their order.
     */
    private static void sortByPriority(final Vector list) {
        boolean swapped;
        final int end = list.size() - 1;
        do {
            swapped = false;
            for (int i = 0; i < end; ++i) {
                final Command a = (Command)list.elementAt(i);
                final Command b = (Command)list.elementAt(i + 1);
                if (a.getPriority() < b.getPriority()) {
                    list.setElementAt(b, i);
                    list.setElementAt(a, i + 1);
                    swapped = true;
                }
            }
        } while (swapped);
    }

    public static int getScreenWidth() {
        return MenuCanvas.canvas.getWidth();
    }

    public static int getScreenHeight() {
        return MenuCanvas.canvas.getHeight();
    }

    /**
     * Icons load once, on the first enable. If loading throws, icons stays null and the header
     * shows the label alone.
     */
    public final void setShowIcons(final boolean value) {
        if (this.showIcons != value && value && this.icons == null) {
            final TileSet set = new TileSet(true);
            try {
                set.loadTiles((short)20002, -1, -1, true);
                this.icons = set.tiles;
            }
            catch (Exception ex) {}
        }
        this.showIcons = value;
    }
}
