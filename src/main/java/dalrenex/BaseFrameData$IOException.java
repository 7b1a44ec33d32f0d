/*
 * Unchecked exception type that declares no members of its own.
 */
package dalrenex;

public class BaseFrameData$IOException extends RuntimeException {
}
