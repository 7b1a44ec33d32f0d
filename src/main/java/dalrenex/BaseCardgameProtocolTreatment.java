/*
 * Holds only a nested unchecked exception that hides java.lang.Exception inside this class.
 */
package dalrenex;

public class BaseCardgameProtocolTreatment {

    public static class Exception extends RuntimeException {
    }
}
