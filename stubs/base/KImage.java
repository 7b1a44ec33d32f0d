/*
 * Stand-in for the chat client's image class (base.KImage). No art ships: every image is a blank
 * light-grey placeholder.
 */
package base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class KImage extends BufferedImage {
    public static final KImage LIGHT_GRAY_PIXEL = new KImage(1, 1);

    /** a light-grey image of that size */
    public KImage(final int width, final int height) {
        super(width, height, TYPE_INT_ARGB);
        final Graphics g = createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        g.dispose();
    }

    /** the placeholder images carry no properties: false */
    public boolean getBoolean(final String key) {
        return false;
    }

    /** the placeholder images carry no properties: the default */
    public int getInt(final String key, final int defaultValue) {
        return defaultValue;
    }
}
