/*
 * Base class for request handlers. It defines the forwarding result names that handler methods
 * return and holds a ServerInterface set from inside the package. Its default validate step
 * accepts every request and its default process step asks for no forwarding.
 */
package ejw;

public class RequestHandler {

    // forwarding results
    protected static final String SUCCESS = "success";
    protected static final String VALIDATION_ERROR = "validationError";
    protected static final String NO_FORWARDING = "noForwarding";
    protected static final String AUTHENTICATION_ERROR = "authenticationError";
    protected static final String NOT_SECURE_ERROR = "notSecureError";
    private ServerInterface serverInterface;

    protected boolean validateParameters() {
        return true;
    }

    /**
     * Returning true makes RequestData.getRequestHandler build a fresh instance on each call; a
     * subclass returns false to share one cached instance.
     */
    protected boolean createNewInstance() {
        return true;
    }

    void setServerInterface(ServerInterface serverInterface) {
        this.serverInterface = serverInterface;
    }

    public ServerInterface getServerInterface() {
        return serverInterface;
    }

    protected String validateRequest(ServerInterface serverInterface) throws Exception {
        return RequestHandler.SUCCESS;
    }

    // default is NO_FORWARDING
    protected String processRequest(ServerInterface serverInterface) throws Exception {
        return RequestHandler.NO_FORWARDING;
    }
}
