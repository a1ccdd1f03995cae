package ejw.utilities;

public class CommonException {

    // the message of the root cause, or its toString() when it has no message
    public static String getNormalizedMessage(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return (throwable.getMessage() != null) ? throwable.getMessage() : throwable.toString();
    }
}
