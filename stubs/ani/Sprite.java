/*
 * Stand-in for the animation engine's sprite (ani.Sprite): an id, a layer, a group and its animation steps.
 * A sprite draws itself in paint, centred at (0, 0), or shows a Swing component (view).
 */
package ani;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Vector;

public class Sprite {
    private final String id;
    private final int layer;
    private String groupID;
    private final Vector steps = new Vector();
    /** the message a click on the sprite sends, or null */
    protected String clickMessage;
    /** the component the stage shows at the sprite's place, or null */
    protected Component view;
    protected int width;
    protected int height;
    /** set by the stage while the mouse is over / pressed on the sprite */
    protected boolean hovered;
    protected boolean pressed;
    /** the stage's last placing of the sprite; bounds is null while it is not shown */
    AffineTransform transform;
    float alpha;
    Rectangle bounds;

    public Sprite(final String id, final int layer) {
        this.id = id;
        this.layer = layer;
    }

    public String getID() {
        return this.id;
    }

    public int getLayer() {
        return this.layer;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public void setGroupID(final String groupID) {
        this.groupID = groupID;
    }

    public void addAnimationStep(final AnimationStep step) {
        this.steps.add(step);
    }

    public AnimationStep lastAnimationStep() {
        return this.steps.isEmpty() ? null : (AnimationStep) this.steps.lastElement();
    }

    public String getClickMessage() {
        return this.clickMessage;
    }

    /** draws the sprite centred at (0, 0); a plain sprite draws nothing */
    public void paint(final Graphics2D g) {
    }
}
