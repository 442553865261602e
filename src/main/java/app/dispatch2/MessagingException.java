/*
 * A checked exception that carries only a message, with no cause.
 */
package app.dispatch2;

public final class MessagingException extends Exception {
    public MessagingException(final String message) {
        super(message);
    }
}
