package ejw;

/**
 * Exception thrown by the ServerInterface helpers and the request handlers.
 */
public class WebAppException extends Exception {
    private static final long serialVersionUID = 100L;

    public WebAppException(String message) {
        super(message);
    }

    public WebAppException(Throwable cause) {
        super(cause);
    }
}
