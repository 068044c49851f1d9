/*
 * Full-screen waiting canvas showing a background image, or a title when there is none, plus
 * version text, a "#number" label, a message and a bottom progress bar. start cancels any running
 * task, wraps the RequestTask in a ScheduledTask run every second on the primary timer, and shows
 * the canvas. The Back command, or the mapped soft keys when cancelling is enabled, reports
 * onProgress(2) to the listener and cancels the task. The background image is shared with
 * MediaResource 20000 and released when memory runs low.
 */
package FenmeTor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MediaResource;
import unnamed.MenuCanvas;
import unnamed.ResourceStore;
import unnamed.ScheduledTask;
import unnamed.RequestTask;
import unnamed.TileSet;

public class TerminalCanvas extends Canvas implements CommandListener {

    /**
     * This command is present only while cancelling is enabled.
     */
    public final Command backCommand = new Command(ResourceStore.getString((short)189), Command.BACK, 1);
    /**
     * Drawn as "#" followed by this text above the progress bar; setNumber replaces it.
     */
    private String number = "0";
    private Image backgroundImage;
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int lineHeight;
    private String message;
    private int progress;
    private boolean alert;
    private ScheduledTask task;
    private RequestTask listener;
    private boolean cancelable;

    /**
     * Caches the image both in this field and in the shared MediaResource, decoding its bytes only
     * once. When TileSet reports low memory, both references are dropped and null is returned, so
     * paint falls back to the text title. Decode errors are swallowed and also yield null.
     */
    private Image loadBackground() {
        if (!TileSet.checkMemory()) {
            // Low memory: release the cached splash image.
            MediaResource resource;
            if (backgroundImage != null && (resource = ResourceStore.getData((short)20000)) != null) {
                resource.image = null;
            }
            backgroundImage = null;
            return null;
        }
        if (backgroundImage == null) {
            try {
                MediaResource resource = ResourceStore.getData((short)20000);
                if (resource == null) {
                    return null;
                }
                if (resource.image == null) {
                    resource.image = Image.createImage(resource.data, 0, resource.data.length);
                }
                backgroundImage = resource.image;
            }
            catch (Exception exception) {}
        }
        return backgroundImage;
    }

    private TerminalCanvas(String message) {
        this.lineHeight = this.smallFont.getHeight();
        this.alert = false;
        this.task = null;
        this.listener = null;
        this.setFullScreenMode(true);
        this.setMessage(message);
        this.setCommandListener(this);
    }

    public TerminalCanvas() {
        this("");
    }

    public final synchronized void setAlert(boolean hasAlert) {
        this.alert = hasAlert;
        this.repaint();
    }

    private synchronized void setMessage(String message) {
        this.message = new String(message);
        this.repaint();
    }

    public final synchronized void setProgress(int progress) {
        // An equal value returns without repainting. Otherwise serviceRepaints draws the bar
        // before the method returns.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        this.repaint();
        this.serviceRepaints();
    }

    protected void hideNotify() {
        // Only this field is cleared; the MediaResource still holds the image, so the next paint
        // reuses it without decoding.
        this.backgroundImage = null;
    }

    protected void paint(Graphics graphics) {
        int toolbarHeight;
        String text;
        int textY;
        // A clip whose top lies within the last lineHeight + 2 pixels paints nothing.
        if (graphics.getClipY() >= this.getHeight() - this.lineHeight - 2) {
            return;
        }
        int backgroundColor = Settings.getInstance().getColor(1, -1);
        int textColor = Settings.getInstance().getColor(2, -1);
        int width = this.getWidth();
        int height = this.getHeight();
        int configuredColor = Settings.getInstance().getColor(5, -1);
        // Computed before the alert override, so the unfilled strip keeps the theme blend while
        // the filled bar and the message use the alert colour.
        int blendedColor = MenuCanvas.blendColor(configuredColor, 9474192, 70);
        if (this.alert) {
            configuredColor = 16728128;
        }
        // The bar is the small font's height plus 4 pixels, e.g. 20 for a 16-pixel font.
        toolbarHeight = 4 + this.lineHeight;
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, width, height);

        Image backgroundImage = this.loadBackground();
        if (backgroundImage != null) {
            // Anchor 3 is HCENTER|VCENTER, centring the image. Elsewhere 65 is HCENTER|BOTTOM, 20
            // is TOP|LEFT and 17 is TOP|HCENTER.
            graphics.drawImage(backgroundImage, width / 2, height / 2, 3);
        }
        else {
            graphics.setColor(textColor);
            graphics.setFont(this.titleFont);
            graphics.drawString(ResourceStore.getString((short)334), width / 2, height / 2 + 5, 65);
            graphics.setFont(this.smallFont);
        }
        graphics.setColor(textColor);
        graphics.setFont(this.smallFont);
        text = "#" + this.number;
        // Anchored just above the bar: with height 320 and a 16-pixel line, y = 320 - 20 - 16 - 5
        // = 279.
        graphics.drawString(text, 4, height - toolbarHeight - this.lineHeight - 5, 20);
        graphics.setColor(textColor);
        graphics.setFont(this.smallFont);
        graphics.drawString("Taxi 1.34.0.5", width / 2, textY = 2, 17);
        graphics.drawString("Java-\u0442\u0435\u0440\u043c\u0438\u043d\u0430\u043b", width / 2, textY += this.lineHeight + 2, 17);
        graphics.setFont(this.smallFont);

        // Progress bar along the bottom edge.
        int progressWidth = this.progress * width / 100;
        // Progress 0-100 is scaled to pixels; 25 on a 240-wide screen gives 60, and the strip from
        // 60 to 240 gets the blended colour.
        graphics.setColor(blendedColor);
        graphics.fillRect(progressWidth, height - toolbarHeight, width - progressWidth, toolbarHeight);
        // At 0, only the unfilled strip is drawn.
        if (this.progress != 0) {
            MenuCanvas.drawGradientBar(graphics,
                    MenuCanvas.tintColor(configuredColor, 32), MenuCanvas.tintColor(configuredColor, -32),
                    0, height - toolbarHeight, progressWidth, height,
                    255);
            graphics.setColor(MenuCanvas.blendColor(configuredColor, 4210752, 50));
            graphics.drawRect(0, height - toolbarHeight, progressWidth, toolbarHeight - 1);
        }
        int textWidth = 0;
        if (this.message != null) {
            textWidth += this.smallFont.stringWidth(this.message);
        }
        // Centred horizontally; a null message counts as width 0.
        int textX = (width - textWidth) / 2;
        if (this.message != null) {
            graphics.setColor(MenuCanvas.contrastColor(configuredColor));
            // A TOP anchor at height - (toolbar + line) / 2 keeps the text inside the bar. With a
            // 16-pixel line the text spans height-18 to height-2, within the bar's height-20 to
            // height.
            graphics.drawString(this.message, textX, height - (toolbarHeight + this.lineHeight) / 2, 20);
        }
    }

    /**
     * The listener is cleared too, so a later Back press does nothing. Errors from cancel are
     * ignored.
     */
    private void cancelTask() {
        if (this.task != null) {
            try {
                this.task.cancel();
            }
            catch (Exception exception) {}
            this.task = null;
            this.listener = null;
        }
    }

    /**
     * Any previous task is cancelled first. The back command is removed, then added again only when
     * cancelling is enabled, so it appears at most once. The new task first runs after one second
     * and then every second on the primary timer. The canvas is then put on the display.
     */
    public final void start(String message, RequestTask listener, boolean enableCancel) {
        this.cancelTask();
        // The listener is also kept in a field so that Back can report the cancellation to it.
        ScheduledTask tickTask = new ScheduledTask(listener);
        this.removeCommand(this.backCommand);
        this.cancelable = enableCancel;
        if (enableCancel) {
            this.addCommand(this.backCommand);
        }
        this.setMessage(message);
        this.setAlert(false);
        this.setProgress(0);
        FenmeTorMidlet.getPrimaryTimer().schedule(tickTask, 1000L, 1000L);
        this.task = tickTask;
        this.listener = listener;
        FenmeTorMidlet.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The listener hears onProgress(2) before its task is cancelled; without a running task
        // the command is ignored.
        if (command == this.backCommand && this.listener != null) {
            this.listener.onProgress(2);
            this.cancelTask();
        }
    }

    /**
     * MicroEmulator hands a full-screen canvas its soft keys as key codes. Mapped as on the other
     * canvases, the left soft key (where a Back command goes) or the back key presses Back, when
     * cancelling is enabled.
     */
    protected void keyPressed(int keyCode) {
        int key = MenuCanvas.mapKey(keyCode);
        if (this.cancelable && (key == 1000001 || key == 1000003)) {
            this.commandAction(this.backCommand, this);
        }
    }

    public final String getNumber() {
        return this.number;
    }

    public final synchronized void setNumber(String number) {
        this.number = number;
        this.repaint();
    }
}
