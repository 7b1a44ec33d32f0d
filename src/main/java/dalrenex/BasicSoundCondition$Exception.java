/*
 * Unchecked exception type; FlagCondition's compute and setFlag both catch it.
 */
package dalrenex;

public class BasicSoundCondition$Exception extends RuntimeException {

}
