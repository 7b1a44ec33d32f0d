/*
 * Adds an on/off switch to a flag condition. compute is true only while the condition is enabled
 * and the shared flag is set. Disabling does not change the flag itself.
 */
import dalrenex.WarningSoundCondition$ArrayOutOfBoundsException;

public class SwitchableCondition
    extends FlagCondition {
    private boolean enabled;

    /**
     * constructor
     * @param firstValue
     */
    public SwitchableCondition(final boolean[] firstValue) {
        super(firstValue);
        // A new condition starts enabled, so it follows the flag at once.
        this.enabled = true;
    }
    /**
     * constructor
     * @param cond
     */
    public SwitchableCondition(final SwitchableCondition cond) {
        // The copy reuses the same one-element flags array, so setFlag on either object changes
        // what both report.
        super(cond.flags);
        this.enabled = cond.enabled;
    }
    /**
     * enable/disable the condition (underlaying value remains unchanged)
     * @param disabled
     */
    public void setDisabled(final boolean disabled) {
        this.enabled = !disabled;
    }
    /* (non-Javadoc)
     * @see ani.Condition#compute()
     */
    @Override
    public boolean compute() {
        try {
            // enabled is tested first, so a disabled condition returns false without reading the
            // flag.
            return this.enabled && super.compute();
        } catch (final WarningSoundCondition$ArrayOutOfBoundsException e) {
            return false;
        }
    }
}
