/*
 * Holds only a nested unchecked ParseException with no fields or message.
 */
package dalrenex;

public class BaseCardgameFrame {

    public static class ParseException extends RuntimeException {
    }
}
