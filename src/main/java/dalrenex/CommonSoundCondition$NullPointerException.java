/*
 * Unchecked exception type; FocusedWindowCondition.compute catches it and returns false.
 */
package dalrenex;

public class CommonSoundCondition$NullPointerException extends RuntimeException {

}
