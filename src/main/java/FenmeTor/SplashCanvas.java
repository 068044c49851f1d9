/*
 * Full-screen startup canvas that draws a logo or a fallback title, header lines, a status line,
 * and a bottom progress bar with a centered footer. All of its state is static, and each setter is
 * static and synchronized: it writes one field and repaints the single instance. That makes the
 * constructor a precondition for every setter. The logo is decoded lazily from resource 20000 and
 * is dropped when the memory check fails or the canvas is hidden.
 */
package FenmeTor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MediaResource;
import unnamed.MenuCanvas;
import unnamed.ResourceStore;
import unnamed.TileSet;

public final class SplashCanvas extends Canvas
{

    private static SplashCanvas instance;

    /**
     * The constructor calls setFooter, which copies the text with new String, so footer must not
     * be null.
     */
    public SplashCanvas(String footer)
    {
        instance = this;
        setFullScreenMode(true);
        setFooter(footer);
    }

    public static final Command backCommand = new Command(ResourceStore.getString((short) 189), Command.BACK, 1);

    // Логотип грузится лениво из ресурса 20000.
    private static Image logo;

    /**
     * When TileSet.checkMemory fails, this clears the decoded image held on the resource and
     * returns null, so paint draws the fallback text. The decoded image is stored on the resource
     * for reuse. A failed decode leaves logo null, so the next paint tries again.
     */
    private static Image getLogo()
    {
        if (!TileSet.checkMemory())
        {
            if (logo != null)
            {
                MediaResource d = ResourceStore.getData((short) 20000);
                if (d != null) d.image = null;
            }
            logo = null;
            return null;
        }
        if (logo == null)
        {
            try
            {
                MediaResource d = ResourceStore.getData((short) 20000);
                if (d == null) return null;
                if (d.image == null)
                {
                    d.image = Image.createImage(d.data, 0, d.data.length);
                }
                logo = d.image;
            }
            catch (Exception e)
            {
            }
        }
        return logo;
    }

    public static synchronized void setStatus(String status)
    {
        statusText = (status != null) ? new String(status) : null;
        instance.repaint();
    }

    public static synchronized void setError(boolean error)
    {
        SplashCanvas.error = error;
        instance.repaint();
    }

    public static synchronized void setFooter(String footer)
    {
        footerText = new String(footer);
        instance.repaint();
    }

    private static String statusText;
    private static String footerText;

    private static int progress;
    private static boolean error;

    /**
     * An unchanged value skips the repaint. serviceRepaints makes the new bar finish drawing
     * before the call returns.
     */
    public static synchronized void setProgress(int percent)
    {
        if (progress == percent)
            return;
        progress = percent;
        instance.repaint();
        instance.serviceRepaints();
    }

    protected final void hideNotify()
    {
        // Экран скрыт — ссылку на логотип не держим.
        logo = null;
    }

    protected final void paint(Graphics g)
    {
        // A repaint whose clip starts inside the bottom lineHeight + 2 pixels draws nothing.
        if (g.getClipY() >= getHeight() - lineHeight - 2)
            return;

        int splashBgColor = Settings.getInstance().getColor(1, -1);

        int textColor = Settings.getInstance().getColor(2, -1);

        int w = getWidth();
        int h = getHeight();
        int loaderBKGcolor = Settings.getInstance().getColor(5, -1);
        // This is computed before the error override below, so the unfilled part of the bar keeps
        // its normal color while the filled part turns red.
        int bkgLineLoaderColor = MenuCanvas.blendColor(loaderBKGcolor, 0x909090, 70);

        if (error)
        {
            loaderBKGcolor = 0xFF4040;
        }

        final int barPaddingBottom = 4;
        int barHeight = lineHeight + barPaddingBottom;
        int progressX, progressY, progressWidth, progressHeight;
        progressY = h - barHeight;
        progressHeight = barHeight;
        progressX = 0;
        progressWidth = w;

        g.setColor(splashBgColor);
        g.fillRect(0, 0, w, h);

        Image imgLogo = getLogo();
        if (imgLogo != null)
        {
            g.drawImage(imgLogo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.setColor(textColor);
            g.setFont(largeFont);
            g.drawString(ResourceStore.getString((short) 334), w / 2, h / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
            g.setFont(smallFont);
        }

        if (statusText != null)
        {
            g.setColor(textColor);
            g.setFont(smallFont);
            g.drawString(statusText, 4, h - barHeight - lineHeight - 5, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(textColor);
        g.setFont(smallFont);


        g.drawString("Taxi 1.34.0.5", w / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(ResourceStore.getString((short) 207), w / 2, 2 + (lineHeight + 2), Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);


        // Полоса прогресса: заполненная часть — градиент с рамкой, остальное — фоновым цветом.
        int fillW = (progress * progressWidth) / 100;
        g.setColor(bkgLineLoaderColor);
        g.fillRect(progressX + fillW, progressY, progressWidth - fillW, progressHeight);
        if (progress != 0)
        {
            MenuCanvas.drawGradientBar(g,
                    MenuCanvas.tintColor(loaderBKGcolor, 0x20),
                    MenuCanvas.tintColor(loaderBKGcolor, -0x20),
                    progressX, progressY, progressX + fillW, progressY + progressHeight, 0xFF);
            g.setColor(MenuCanvas.blendColor(loaderBKGcolor, 0x404040, 50));
            g.drawRect(progressX, progressY, fillW, progressHeight - 1);
        }

        // Футер выводится по центру полосы прогресса.
        int footerWidth = 0;
        if (footerText != null)
        {
            footerWidth += smallFont.stringWidth(footerText);
        }
        // footerWidth stays 0 without a footer, and the footer is centered across the full width.
        int footerX = (w - footerWidth) / 2;
        if (footerText != null)
        {
            g.setColor(MenuCanvas.contrastColor(loaderBKGcolor));
            // Anchor 20 is TOP | LEFT. With lineHeight 14 the bar is 18 pixels high, so the text
            // top sits 16 pixels above the bottom edge.
            g.drawString(footerText, footerX, h - (barHeight + lineHeight) / 2, 20);
        }
    }

    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Static fields initialize in textual order, so this line must stay after smallFont.
     */
    private static int lineHeight = smallFont.getHeight();

    /**
     * Key events are ignored, so the splash cannot be dismissed from the keypad.
     */
    protected final void keyPressed(int paramInt)
    {
    }

    protected final void keyReleased(int paramInt)
    {
    }

    protected final void keyRepeated(int paramInt)
    {
    }

}
