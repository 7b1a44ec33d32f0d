/*
 * Every child gets the same bounds: the container's area inside its insets, shrunk by hgap on the
 * left and right and by vgap on the top and bottom, so the children lie on top of one another. The
 * preferred size is the largest child preferred size, but no smaller than minimum, plus the insets
 * and gaps. The minimum size is fixed and leaves out insets and gaps. Names passed when a child is
 * added are not kept.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * lays each child over the whole container, inside a horizontal and vertical gap;
 * the container is at least minimum x minimum large
 */
public class SpacingLayout implements LayoutManager {
    private final int minimum;
    private final int hgap;
    private final int vgap;

    public SpacingLayout(final int minimum, final int hgap, final int vgap) {
        this.minimum = minimum;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(final String name, final Component comp) {
    }

    public void removeLayoutComponent(final Component comp) {
    }

    public Dimension preferredLayoutSize(final Container parent) {
        final Insets insets = parent.getInsets();
        // With minimum 100, children preferring 80x120 and 150x90, both gaps 5 and no insets, this
        // gives 150x120 and then 160x130.
        final Dimension size = new Dimension(this.minimum, this.minimum);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            final Dimension preferred = parent.getComponent(i).getPreferredSize();
            size.width = Math.max(size.width, preferred.width);
            size.height = Math.max(size.height, preferred.height);
        }
        size.width += insets.left + insets.right + 2 * this.hgap;
        size.height += insets.top + insets.bottom + 2 * this.vgap;
        return size;
    }

    public Dimension minimumLayoutSize(final Container parent) {
        return new Dimension(this.minimum, this.minimum);
    }

    public void layoutContainer(final Container parent) {
        final Insets insets = parent.getInsets();
        for (int i = 0; i < parent.getComponentCount(); i++) {
            parent.getComponent(i).setBounds(insets.left + this.hgap, insets.top + this.vgap,
                    parent.getWidth() - insets.left - insets.right - 2 * this.hgap,
                    parent.getHeight() - insets.top - insets.bottom - 2 * this.vgap);
        }
    }
}
