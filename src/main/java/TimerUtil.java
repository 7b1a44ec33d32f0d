import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * creates the timers of the module
 */
public class TimerUtil {
    /**
     * @param delay the delay in milliseconds
     * @param listener the listener to call
     * @return a new, not yet started timer
     */
    public static Timer createTimer(final int delay, final ActionListener listener) {
        return new Timer(delay, listener);
    }
}
