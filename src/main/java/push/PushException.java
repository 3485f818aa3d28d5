/*
 * Checked exception that wraps an underlying cause with a message.
 */
package push;

public class PushException extends Exception {
    public PushException(String message, Throwable inner) {
        super(message, inner);
    }
}
