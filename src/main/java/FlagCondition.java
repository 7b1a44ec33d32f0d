import ani.Condition;

import dalrenex.BasicSoundCondition$Exception;

/**
 * make simple a condition based on a boolean in an array
 */
public class FlagCondition implements Condition {
	public final boolean[] flags;
	/**
	 * creates a new FlagCondition
	 * @param flags an array containing the flag controlling this condition
	 */
	public FlagCondition(final boolean[] flags) {
		// The array must hold exactly one element. It is stored as given, not copied, so anyone
		// else holding it shares this flag.
		if (flags == null || flags.length != 1) throw new IllegalArgumentException("Given array must be 1 value long and not null");
		this.flags = flags;
	}
    /**
     * return the state of the flag
     */
	public boolean compute() {
		try {
			// Reads the single shared element that setFlag writes.
			return this.flags[0];
		} catch (final BasicSoundCondition$Exception npe) {
			return false;
		}
	}
	/**
	 * set the new value of the flag
	 * @param value the new value of flag
	 */
	public void setFlag(final boolean value) {
		try {
			this.flags[0] = value;
		} catch (final BasicSoundCondition$Exception e) {}
	}
}
