package TorteBex;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Measures text in pixels with the JDK's fonts (a font of that name, or a close one).
 */
class TextMeasurer {
    /**
     * An identity transform with antialiasing and fractional metrics, so widths stay fractional
     * until rounded up.
     */
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private static java.awt.Font font(String name, int sizePt, int dpi) {
        // Points to pixels: 12 pt at 96 dpi is 12 * 96 / 72 = 16 px.
        return new java.awt.Font(name, java.awt.Font.PLAIN, 1).deriveFont(sizePt * dpi / 72f);
    }

    static int measureCharWidth(String fontName, int sizePt, int dpi) {
        // The width of "0" serves as the width of one character.
        return measureStringWidth(fontName, sizePt, dpi, "0");
    }

    static int measureStringWidth(String fontName, int sizePt, int dpi, String text) {
        Rectangle2D r = font(fontName, sizePt, dpi).getStringBounds(text, CONTEXT);
        return (int) Math.ceil(r.getWidth());
    }

    static int measureStringHeight(String fontName, int sizePt, int dpi, String text) {
        java.awt.Font f = font(fontName, sizePt, dpi);
        // The limit of -1 keeps trailing empty lines, so "a\n" counts as 2 lines.
        int lines = text.split("\n", -1).length;
        // One line height, measured for the whole text, times the line count, rounded up.
        return (int) Math.ceil(f.getLineMetrics(text, CONTEXT).getHeight() * lines);
    }
}
