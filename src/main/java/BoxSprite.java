import ani.AnimationStep;
import ani.Sprite;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * the box behind a label; it stands where its label stands
 */
public class BoxSprite extends Sprite {
    private final Color color;
    private final LabelSprite label;
    private int arcWidth = 0;
    private int arcHeight = 0;
    private int opacity = 255;

    /**
     * @param layer the layer, below the label's
     * @param id the sprite's id
     * @param color the box's colour
     * @param width the box's width
     * @param height the box's height
     * @param label the label the box follows
     */
    public BoxSprite(final int layer, final String id, final Color color, final int width, final int height, final LabelSprite label) {
        super(id, layer);
        this.color = color;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    /**
     * @param arcWidth the width of the rounded corners
     * @param arcHeight the height of the rounded corners
     * @param opacity the box's opacity, 0 to 255
     */
    public void setBorder(final int arcWidth, final int arcHeight, final int opacity) {
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.opacity = opacity;
    }

    public AnimationStep lastAnimationStep() {
        return this.label.lastAnimationStep();
    }

    public String getGroupID() {
        return this.label.getGroupID();
    }

    public void paint(final Graphics2D g) {
        g.setColor(new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), Math.max(Math.min(this.opacity, 255), 0)));
        g.fillRoundRect(-this.width / 2, -this.height / 2, this.width, this.height, this.arcWidth, this.arcHeight);
    }
}
