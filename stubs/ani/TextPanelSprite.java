/*
 * Stand-in for the animation engine's chat text sprite (ani.TextPanelSprite): shows the chat client's
 * TextPanel on the stage.
 */
package ani;

import base.TextPanel;
import base.instantwhois.InstantWhoisTarget;
import base.module.Server;

public class TextPanelSprite extends Sprite {
    public TextPanelSprite(final int layer, final Server server, final String id, final int width, final int height,
            final TextPanel panel) {
        super(id, layer);
        this.width = width;
        this.height = height;
        this.view = panel.inhalt;
    }

    /** no user info popups here; nothing to do */
    public void setInstantWhoisTarget(final InstantWhoisTarget target) {
    }

    /** the stage scales every component with itself; nothing to do */
    public void setDoScale(final boolean doScale) {
    }
}
