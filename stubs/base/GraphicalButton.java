/*
 * Stand-in for the chat client's button (base.GraphicalButton): a plain JButton in the trend's first colour.
 */
package base;

import base.module.Protocol;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JButton;

public class GraphicalButton extends JButton {
    public boolean useBuffer = true;

    public GraphicalButton(final GroupChat chat, final String text, final Color foreground, final Color border,
            final Color shadow, final Color highlight) {
        super(text);
        setForeground(foreground);
        setMargin(new Insets(0, 0, 0, 0));
    }

    /** sets the colours of the normal, hovered and pressed button */
    public void setTrend(final Color[] normal, final Color[] hover, final Color[] pressed) {
        setBackground(normal[0]);
    }

    /** @return the colours in reverse order */
    public static Color[] newReverseTrend(final Color[] trend) {
        final Color[] reverse = new Color[trend.length];
        for (int i = 0; i < trend.length; i++) reverse[i] = trend[trend.length - 1 - i];
        return reverse;
    }

    /** @return the three colours of the message's SPECULAR_SHADING */
    public static Color[] newTrendFromProtocol(final Protocol p) {
        final Protocol shading = p.get("SPECULAR_SHADING");
        return new Color[] {shading.get("TOP_FADE_FROM").getColor(), shading.get("MIDDLE_FADE_TO").getColor(),
                shading.get("BOTTOM_SOLID").getColor()};
    }

    /** centres the label */
    public void centerLabelOnly() {
        setHorizontalAlignment(CENTER);
    }
}
