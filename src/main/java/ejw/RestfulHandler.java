/*
 * Handler base for verb-style requests: DataManager marks RestfulHandler instances restful, skips
 * name-based method binding for them, and has getRequestHandler build a new instance for every
 * request. Each verb has three overloads chained from the (ServerInterface, args) form to the args
 * form to the no-argument form, which returns NO_FORWARDING.
 */
package ejw;

public class RestfulHandler extends RequestHandler {

    // default methods, each returning NO_FORWARDING unless overridden
    protected String get(ServerInterface serverInterface, String[] args) throws Exception{
        // Drops the ServerInterface and calls the args form, which drops the args in turn;
        // overriding any level stops the chain there, so a subclass overrides the level that
        // carries the data it needs.
        return get(args);
    }

    protected String get(String[] args) throws Exception{
        return get();
    }

    protected String get() throws Exception{
    	return(RequestHandler.NO_FORWARDING);
    }

    protected String head(ServerInterface serverInterface, String[] args) throws Exception{
        return head(args);
    }

    protected String head(String[] args) throws Exception{
        return head();
    }

 	protected String head() throws Exception {
    	return(RequestHandler.NO_FORWARDING);
    }

    protected String put(ServerInterface serverInterface, String[] args) throws Exception{
        return put(args);
    }

    protected String put(String[] args) throws Exception{
        return put();
    }

 	protected String put() throws Exception {
    	return(RequestHandler.NO_FORWARDING);
    }

    protected String post(ServerInterface serverInterface, String[] args) throws Exception{
        return post(args);
    }

    protected String post(String[] args) throws Exception{
        return post();
    }

 	protected String post() throws Exception {
    	return(RequestHandler.NO_FORWARDING);
    }

    protected String delete(ServerInterface serverInterface, String[] args) throws Exception{
        return delete(args);
    }

    protected String delete(String[] args) throws Exception{
        return delete();
    }

 	protected String delete() throws Exception {
    	return(RequestHandler.NO_FORWARDING);
    }

    protected String options(ServerInterface serverInterface, String[] args) throws Exception{
        return options(args);
    }

    protected String options(String[] args) throws Exception{
        return options();
    }

 	protected String options() throws Exception {
    	return(RequestHandler.NO_FORWARDING);
    }
}
