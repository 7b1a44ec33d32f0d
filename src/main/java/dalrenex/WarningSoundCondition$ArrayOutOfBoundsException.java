/*
 * Unchecked exception type; SwitchableCondition.compute catches it and returns false.
 */
package dalrenex;

public class WarningSoundCondition$ArrayOutOfBoundsException extends RuntimeException {

}
