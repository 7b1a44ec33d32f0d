import java.awt.Component;
import java.awt.Container;

/**
 * puts the components of an instant whois into a window and takes them out again
 */
public class InstantWhoisUtil {
    /**
     * @param container the container to add to
     * @param components the components, added in this order
     * @param index the position in the container of the first component
     */
    public static void add(final Container container, final Component[] components, final int index) {
        for (int i = 0; i < components.length; i++) container.add(components[i], index + i);
        container.validate();
        container.repaint();
    }

    /**
     * @param container the container to remove from
     * @param components the components to remove
     */
    public static void remove(final Container container, final Component[] components) {
        for (int i = 0; i < components.length; i++) container.remove(components[i]);
        container.validate();
        container.repaint();
    }
}
