/*
 * Stand-in for the animation engine's stage (ani.Stage). It shows each sprite at the place, scale, rotation
 * and opacity of its last step (no tweening), relative to its group, in layer order; a sprite is hidden
 * while it or a group it is in has opacity or scale 0, or its group is gone. A step's cut shape clips the
 * sprite, a step with delete removes it. Components of sprites are real Swing children at their places.
 * The stage scales everything from its default size to its size.
 */
package ani;

import base.CommonTextField;
import base.module.Server;

import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;

public class Stage extends JComponent implements MouseListener, MouseMotionListener {
    private final Dimension defaultSize;
    /** the sprites in layer order */
    private final Vector sprites = new Vector();
    /** the tree lock: sprites and components change together */
    private final Object paintLock;
    private final Hashtable sounds = new Hashtable();
    private ActionListener actionListener;
    private Sprite hoveredSprite;
    private Sprite pressedSprite;

    public Stage(final Server server, final int width, final int height) {
        this.defaultSize = new Dimension(width, height);
        this.paintLock = getTreeLock();
        setLayout(null);
        setSize(this.defaultSize);
        setBackground(new Color(0, 90, 40));
        setOpaque(true);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /** @return the size the sprites' places refer to */
    public Dimension getDefaultSize() {
        return new Dimension(this.defaultSize);
    }

    public Object getPaintLock() {
        return this.paintLock;
    }

    /** the listener that clicks on sprites with a click message reach */
    public void setActionListener(final ActionListener listener) {
        this.actionListener = listener;
    }

    /** adds the sprite in its layer; it replaces a sprite of the same id */
    public void addSprite(final Sprite sprite) {
        synchronized (this.paintLock) {
            final Sprite old = find(sprite.getID());
            if (old != null) removeSprite(old);
            int index = this.sprites.size();
            int componentsAbove = 0;
            while (index > 0 && ((Sprite) this.sprites.get(index - 1)).getLayer() > sprite.getLayer()) {
                index--;
                if (((Sprite) this.sprites.get(index)).view != null) componentsAbove++;
            }
            this.sprites.add(index, sprite);
            if (sprite.view != null) add(sprite.view, Math.min(componentsAbove, getComponentCount()));
        }
        repaint();
    }

    public void removeSprite(final Sprite sprite) {
        synchronized (this.paintLock) {
            if (this.sprites.remove(sprite) && sprite.view != null && sprite.view.getParent() == this) remove(sprite.view);
        }
        repaint();
    }

    /** removes the members of the group, and theirs */
    public void removeSpritesOfGroup(final String groupID) {
        synchronized (this.paintLock) {
            final Object[] all = this.sprites.toArray();
            for (int i = 0; i < all.length; i++) {
                final Sprite sprite = (Sprite) all[i];
                if (groupID.equals(sprite.getGroupID())) {
                    removeSprite(sprite);
                    removeSpritesOfGroup(sprite.getID());
                }
            }
        }
    }

    public Sprite getSprite(final String id) {
        synchronized (this.paintLock) {
            purge();
            return find(id);
        }
    }

    private Sprite find(final String id) {
        for (int i = 0; i < this.sprites.size(); i++) {
            final Sprite sprite = (Sprite) this.sprites.get(i);
            if (sprite.getID().equals(id)) return sprite;
        }
        return null;
    }

    /** removes the sprites whose last step says delete */
    private void purge() {
        final Object[] all = this.sprites.toArray();
        for (int i = 0; i < all.length; i++) {
            final AnimationStep step = ((Sprite) all[i]).lastAnimationStep();
            if (step != null && step.mustDelete()) removeSprite((Sprite) all[i]);
        }
    }

    /** a sprite showing a new input field */
    public CommonTextField addTextFieldSprite(final int layer, final String groupID, final String text, final int fontSize,
            final int width, final int height, final AnimationStep step, final boolean editable) {
        final CommonTextField field = new CommonTextField();
        field.setText(text);
        field.setFont(field.getFont().deriveFont((float) fontSize));
        field.setEditable(editable);
        final Sprite sprite = new Sprite("textField", layer);
        sprite.view = field;
        sprite.width = width;
        sprite.height = height;
        sprite.setGroupID(groupID);
        sprite.addAnimationStep(step);
        addSprite(sprite);
        return field;
    }

    /** plays the clip after the delay if the condition computes true then; replaces a sound of the same id */
    public void addSound(final AudioClip clip, final int delay, final String id, final Condition condition) {
        final Timer timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                if (condition.compute()) clip.play();
            }
        });
        timer.setRepeats(false);
        final Timer old = (Timer) this.sounds.put(id, timer);
        if (old != null) old.stop();
        timer.start();
    }

    /** stops the sounds and removes every sprite */
    public void kill() {
        for (final Enumeration e = this.sounds.elements(); e.hasMoreElements(); ) ((Timer) e.nextElement()).stop();
        synchronized (this.paintLock) {
            this.sprites.clear();
            removeAll();
        }
    }

    /** places every sprite and puts the components at their places */
    public void doLayout() {
        final double scaleX = getWidth() / (double) this.defaultSize.width;
        final double scaleY = getHeight() / (double) this.defaultSize.height;
        synchronized (this.paintLock) {
            purge();
            for (int i = 0; i < this.sprites.size(); i++) place((Sprite) this.sprites.get(i));
            for (int i = 0; i < this.sprites.size(); i++) {
                final Sprite sprite = (Sprite) this.sprites.get(i);
                if (sprite.view == null) continue;
                final Rectangle b = sprite.bounds;
                if (b != null) sprite.view.setBounds((int) Math.round(b.x * scaleX), (int) Math.round(b.y * scaleY),
                        (int) Math.round(b.width * scaleX), (int) Math.round(b.height * scaleY));
                sprite.view.setVisible(b != null);
            }
        }
    }

    private void place(final Sprite sprite) {
        sprite.bounds = null;
        final AffineTransform transform = new AffineTransform();
        float alpha = 1.0f;
        for (Sprite s = sprite; ; ) {
            final AnimationStep step = s.lastAnimationStep();
            if (step == null || step.opacity == 0 || step.scale == 0) return;
            final AffineTransform local = AffineTransform.getTranslateInstance(step.x, step.y);
            local.rotate(Math.toRadians(step.rotation));
            local.scale(step.scale, step.scale);
            transform.preConcatenate(local);
            alpha *= step.opacity / 255.0f;
            if (s.getGroupID() == null) break;
            s = find(s.getGroupID());
            if (s == null) return;
        }
        sprite.transform = transform;
        sprite.alpha = alpha;
        sprite.bounds = transform.createTransformedShape(
                new Rectangle(-sprite.width / 2, -sprite.height / 2, sprite.width, sprite.height)).getBounds();
    }

    protected void paintComponent(final Graphics g) {
        doLayout();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        paintSprites((Graphics2D) g, false);
    }

    /** the components, then the drawn sprites of higher layers that lie on them */
    protected void paintChildren(final Graphics g) {
        super.paintChildren(g);
        paintSprites((Graphics2D) g, true);
    }

    /** children overlap each other and the drawn sprites: paint from the stage */
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    protected boolean isPaintingOrigin() {
        return true;
    }

    private void paintSprites(final Graphics2D g, final boolean overComponents) {
        synchronized (this.paintLock) {
            for (int i = 0; i < this.sprites.size(); i++) {
                final Sprite sprite = (Sprite) this.sprites.get(i);
                if (sprite.view != null || sprite.bounds == null) continue;
                if (overComponents && !liesOnComponent(sprite)) continue;
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.scale(getWidth() / (double) this.defaultSize.width, getHeight() / (double) this.defaultSize.height);
                g2.transform(sprite.transform);
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, sprite.alpha));
                if (sprite.lastAnimationStep().cut != null) g2.clip(sprite.lastAnimationStep().cut);
                sprite.paint(g2);
                g2.dispose();
            }
        }
    }

    private boolean liesOnComponent(final Sprite drawn) {
        for (int i = 0; i < this.sprites.size(); i++) {
            final Sprite sprite = (Sprite) this.sprites.get(i);
            if (sprite.view != null && sprite.bounds != null && sprite.getLayer() < drawn.getLayer()
                    && sprite.bounds.intersects(drawn.bounds)) return true;
        }
        return false;
    }

    /** @return the top sprite with a click message at that point of the stage, or null */
    private Sprite clickableAt(final Point point) {
        final double x = point.x * this.defaultSize.width / (double) getWidth();
        final double y = point.y * this.defaultSize.height / (double) getHeight();
        synchronized (this.paintLock) {
            for (int i = this.sprites.size() - 1; i >= 0; i--) {
                final Sprite sprite = (Sprite) this.sprites.get(i);
                final String message = sprite.getClickMessage();
                if (sprite.bounds != null && message != null && message.length() > 0 && sprite.bounds.contains(x, y)) return sprite;
            }
        }
        return null;
    }

    public void mouseClicked(final MouseEvent event) {
        final Sprite sprite = clickableAt(event.getPoint());
        if (sprite != null && this.actionListener != null) {
            this.actionListener.actionPerformed(new ActionEvent(sprite, ActionEvent.ACTION_PERFORMED, sprite.getClickMessage()));
        }
    }

    public void mousePressed(final MouseEvent event) {
        this.pressedSprite = mark(this.pressedSprite, clickableAt(event.getPoint()), false);
    }

    public void mouseReleased(final MouseEvent event) {
        this.pressedSprite = mark(this.pressedSprite, null, false);
    }

    public void mouseMoved(final MouseEvent event) {
        this.hoveredSprite = mark(this.hoveredSprite, clickableAt(event.getPoint()), true);
    }

    public void mouseExited(final MouseEvent event) {
        this.hoveredSprite = mark(this.hoveredSprite, null, true);
    }

    public void mouseEntered(final MouseEvent event) {
    }

    public void mouseDragged(final MouseEvent event) {
    }

    /** moves the hovered or pressed mark from one sprite to another */
    private Sprite mark(final Sprite old, final Sprite sprite, final boolean hover) {
        if (old == sprite) return sprite;
        if (old != null) {
            if (hover) old.hovered = false;
            else old.pressed = false;
        }
        if (sprite != null) {
            if (hover) sprite.hovered = true;
            else sprite.pressed = true;
        }
        repaint();
        return sprite;
    }
}
