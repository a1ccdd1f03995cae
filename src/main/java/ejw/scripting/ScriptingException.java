package ejw.scripting;

/**
 * Exception thrown when a script can't be loaded or executed.
 */
public class ScriptingException extends Exception {
    private static final long serialVersionUID = 100L;

    public ScriptingException(Exception cause) {
        super(cause);
    }
}
