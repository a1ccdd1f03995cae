package ejw.mail;

/**
 * Exception thrown when an email can't be built or sent.
 */
public class EmailSenderException extends Exception {
    private static final long serialVersionUID = 100L;

    public EmailSenderException(Exception cause) {
        super(cause);
    }
}
