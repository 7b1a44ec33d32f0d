import javax.swing.JFrame;

/**
 * Basisklasse der Fenster des Moduls.
 */
public class BaseFrame extends JFrame {
}
