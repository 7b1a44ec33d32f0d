package dalrenex;

/**
 * Unchecked. The no-argument constructor leaves both message and cause null.
 */
public class CardServerConnection$NullPointerException extends RuntimeException {
    /**
     * constructor
     */
    public CardServerConnection$NullPointerException() {
        super();
    }
}//end of class CardServerConnection$NullPointerException
