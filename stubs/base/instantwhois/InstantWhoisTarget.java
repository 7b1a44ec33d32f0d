/*
 * Stand-in for the chat client's instant whois target (base.instantwhois.InstantWhoisTarget): a window
 * that can show the chat client's user info popups.
 */
package base.instantwhois;

public interface InstantWhoisTarget {
    /** wraps the components of a user info popup */
    public interface InstantWhoisComponentWrapperFactory {
    }
}
