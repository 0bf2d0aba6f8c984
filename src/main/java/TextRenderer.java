import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. Every string is centred on x from its top, whatever anchor the caller
 * passes.
 */
final class TextRenderer {

    static Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static Font highlightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static Font buttonFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Draws s in g's current font and colour.
     */
    static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws s in the given font, then gives g its own font back. The style is 0 at every call.
     */
    static void drawText(Graphics g, String s, int x, int y, int anchor, int style, Font font) {
        Font current = g.getFont();
        g.setFont(font);
        drawText(g, s, x, y, anchor);
        g.setFont(current);
    }
}
