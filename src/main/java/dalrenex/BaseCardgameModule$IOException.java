/*
 * Unchecked exception type that declares no members of its own.
 */
package dalrenex;

public class BaseCardgameModule$IOException extends RuntimeException {

}
