import java.awt.Toolkit;

/**
 * settings and display of the application the module runs in
 */
public class AppContext {
    /** true if the instant whois is switched off */
    public static boolean disableWhois = false;

    /**
     * @return the toolkit of the display
     */
    public static Toolkit getDisplay() {
        return Toolkit.getDefaultToolkit();
    }
}
