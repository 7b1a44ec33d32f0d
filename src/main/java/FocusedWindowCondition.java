/*
 * Makes a flag condition also depend on window focus: compute is true only while the shared flag
 * is set and the given window is focused.
 */
import dalrenex.CommonSoundCondition$NullPointerException;

import java.awt.Window;

public class FocusedWindowCondition extends FlagCondition {
    final private Window window;

    public FocusedWindowCondition(final boolean[] flags, final Window window) {
        super(flags);
        this.window = window;
    }

    /* (non-Javadoc)
     * @see ani.Condition#compute()
     */
    @Override
    public boolean compute() {
        try {
            // Short-circuits, so isFocused is only asked once the flag reads true.
            return super.compute() && this.window.isFocused();
        } catch (final CommonSoundCondition$NullPointerException npe) {
            return false;
        }
    }
}
