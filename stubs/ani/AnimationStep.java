/*
 * Stand-in for the animation engine's step (ani.AnimationStep): where a sprite ends up. No tweening: the
 * stage shows a sprite at its last step.
 */
package ani;

import java.awt.Shape;

public class AnimationStep {
    public final int millis;
    public final int x;
    public final int y;
    public final float scale;
    public final float rotation;
    /** 0 to 255; a byte's bits are read unsigned */
    public final int opacity;
    public final boolean delete;
    /** the shape the sprite is cut to, in its own coordinates, or null */
    public final Shape cut;

    public AnimationStep(final int x, final int y) {
        this(0, x, y, 1.0f, 0.0f, 255, false);
    }

    public AnimationStep(final int millis, final int x, final int y, final float scale, final float rotation,
            final int opacity, final boolean delete) {
        this(millis, x, y, scale, rotation, opacity, delete, null);
    }

    private AnimationStep(final int millis, final int x, final int y, final float scale, final float rotation,
            final int opacity, final boolean delete, final Shape cut) {
        this.millis = millis;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity & 0xff;
        this.delete = delete;
        this.cut = cut;
    }

    /** @return a step to the same place, taking millis, cut to that shape */
    public AnimationStep deriveStep(final int millis, final Shape cut) {
        return new AnimationStep(millis, this.x, this.y, this.scale, this.rotation, this.opacity, this.delete, cut);
    }

    public boolean mustDelete() {
        return this.delete;
    }
}
