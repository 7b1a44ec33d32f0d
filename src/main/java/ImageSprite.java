import ani.Sprite;

import base.KImage;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * an image centred at the sprite's place, with images for the hovered and the pressed state;
 * a click on it sends its click message
 */
public class ImageSprite extends Sprite {
    private KImage image;
    private final KImage hoverImage;
    private final KImage clickImage;
    private Shape cut = null;

    /**
     * @param layer the layer
     * @param id the sprite's id
     * @param image the image
     * @param hoverImage the image while the mouse is over it, or null
     * @param clickImage the image while it is pressed, or null
     * @param clickMessage the message a click sends, or null
     */
    public ImageSprite(final int layer, final String id, final KImage image, final KImage hoverImage, final KImage clickImage, final String clickMessage) {
        super(id, layer);
        this.hoverImage = hoverImage;
        this.clickImage = clickImage;
        this.clickMessage = clickMessage;
        setImage(image);
    }

    public void setImage(final KImage image) {
        this.image = image;
        this.width = (image == null) ? 0 : image.getWidth();
        this.height = (image == null) ? 0 : image.getHeight();
    }

    /**
     * the image is drawn with its alpha channel either way
     * @param transparent true if the image has transparent parts
     */
    public void setTransparent(final boolean transparent) {
    }

    /**
     * cuts the drawn image to a circle
     * @param size the circle's diameter
     */
    public void setCircCut(final int size) {
        this.cut = new Ellipse2D.Double(-size / 2.0, -size / 2.0, size, size);
    }

    /**
     * cuts the drawn image to a square
     * @param size the square's side
     */
    public void setQuadCut(final int size) {
        this.cut = new Rectangle2D.Double(-size / 2.0, -size / 2.0, size, size);
    }

    public void paint(final Graphics2D g) {
        KImage shown = this.image;
        if (this.pressed && this.clickImage != null) shown = this.clickImage;
        else if (this.hovered && this.hoverImage != null) shown = this.hoverImage;
        if (shown == null) return;
        if (this.cut != null) g.clip(this.cut);
        g.drawImage(shown, -shown.getWidth() / 2, -shown.getHeight() / 2, null);
    }
}
