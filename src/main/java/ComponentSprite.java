import ani.Sprite;
import ani.Stage;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * a Swing component that the stage shows at the sprite's place
 */
public class ComponentSprite extends Sprite {
    private final Component component;

    /**
     * @param layer the layer
     * @param stage the stage that shows the sprite
     * @param id the sprite's id
     * @param width the component's width
     * @param height the component's height
     * @param component the component
     */
    public ComponentSprite(final int layer, final Stage stage, final String id, final int width, final int height, final Component component) {
        super(id, layer);
        this.width = width;
        this.height = height;
        this.component = component;
        this.view = component;
    }

    /**
     * @param scrollable true to show the component in a scroll pane
     */
    public void setScrollable(final boolean scrollable) {
        this.view = scrollable ? new JScrollPane(this.component) : this.component;
    }

    public Component getComponent() {
        return this.component;
    }
}
