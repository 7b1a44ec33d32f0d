import ani.Sprite;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * a line of text, centred at the sprite's place, with an optional shadow
 */
public class LabelSprite extends Sprite {
    private static int nextId = 0;
    private String text;
    private final Font font;
    private final Color color;
    private final Color shadowColor;

    /**
     * @param id the sprite's id
     * @param layer the layer
     * @param text the text
     * @param fontSize the font's size
     * @param fontStyle the font's style (Font.PLAIN, Font.BOLD, ...)
     * @param color the text's colour
     * @param shadowColor the shadow's colour or null for no shadow
     * @param width the width of the label
     */
    public LabelSprite(final String id, final int layer, final String text, final int fontSize, final int fontStyle,
            final Color color, final Color shadowColor, final int width) {
        super(id, layer);
        this.text = text;
        this.font = new Font("SansSerif", fontStyle, fontSize);
        this.color = color;
        this.shadowColor = shadowColor;
        this.width = width;
        this.height = fontSize + 4;
    }

    /**
     * a label with a new, unique id
     */
    public LabelSprite(final int layer, final String text, final int fontSize, final int fontStyle,
            final Color color, final Color shadowColor, final int width) {
        this(newId(), layer, text, fontSize, fontStyle, color, shadowColor, width);
    }

    private static synchronized String newId() {
        return "label" + (nextId++);
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void paint(final Graphics2D g) {
        if (this.text == null) return;
        g.setFont(this.font);
        final FontMetrics metrics = g.getFontMetrics();
        final int x = -metrics.stringWidth(this.text) / 2;
        final int y = (metrics.getAscent() - metrics.getDescent()) / 2;
        if (this.shadowColor != null) {
            g.setColor(this.shadowColor);
            g.drawString(this.text, x + 1, y + 1);
        }
        g.setColor(this.color);
        g.drawString(this.text, x, y);
    }
}
