/*
 * Unchecked exception carrying only a message, thrown when stream copying or reading fails.
 */
package app.support;

public final class WrappedException extends RuntimeException {

    public WrappedException(String message) {
        
        super(message);
        
    }
}
