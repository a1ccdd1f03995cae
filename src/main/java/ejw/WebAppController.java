/*
 * Routes each servlet request to a configured handler and then to a page or redirect. init reads
 * servlet init parameters, builds the lifecycle handler and the DataManager, and must run before
 * processRequest because both servletConfig and dataManager are set there. processRequest wraps
 * each request in a ServerInterface, cleans the URI, looks up its RequestData, checks role
 * permission and any https requirement, then runs validation and processing on the handler.
 * Processing uses either reflective methods or RESTful dispatch by HTTP verb. The returned key is
 * mapped to UrlData and passed to handleUrlData, which redirects or forwards; failures go to login
 * or error pages, or to sendError for RESTful requests.
 */
package ejw;

import ejw.DataManager.RequestData;
import ejw.utilities.CommonException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for application Controller routing of requests to request handlers
 */
public class WebAppController {
    private static final Logger logger = LoggerFactory.getLogger(WebAppController.class);
    /**
     * Internal codes that getHttpMethod gives the HTTP verbs so process can switch on them; an
     * unknown verb maps to 0, which none of these equal.
     */
    private static final int HTTP_GET = 1;
    private static final int HTTP_PUT = 2;
    private static final int HTTP_POST = 3;
    private static final int HTTP_DELETE = 4;
    private static final int HTTP_HEAD = 5;
    private static final int HTTP_OPTIONS = 6;
    private InitDestroy initDestroyHandler;
    private ServletConfig servletConfig;
    private DataManager dataManager;
    private String useDomainName;
    /**
     * Passed to DataManager.getRequestData on every lookup; init replaces it with the trimmed
     * classPrefix parameter when one is given.
     */
    private String classPrefix = "webapp";
    /**
     * Handed to each new ServerInterface; init replaces it with the urlRewriting parameter when
     * one is given.
     */
    private boolean urlRewriting = true;

	/**
     * Called when the servlet is initialized.
	 */
    public void init(ServletConfig servletConfig) throws ServletException {
        this.servletConfig = servletConfig;
        String param = null;
        // Stays null when the parameter is absent and is handed unchanged to each ServerInterface.
        useDomainName = servletConfig.getInitParameter("useDomainName");
        if((param = servletConfig.getInitParameter("classPrefix")) != null){
            classPrefix = param.trim();
        }
        try{
            if((param = servletConfig.getInitParameter("urlRewriting")) != null){
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // value turns rewriting off.
                urlRewriting = (Boolean.valueOf(param)).booleanValue();
            }
        } catch(Exception e) {
            logger.error(e.toString(), e);
        }
        try{
            // Failures here are only logged, so the servlet still starts; if loading fails,
            // initDestroyHandler stays null, and destroy then relies on its own catch.
            if((param = servletConfig.getInitParameter("initDestroyHandler")) != null){
                // The named class needs a no-argument constructor and must implement InitDestroy,
                // or the cast or instantiation throws and the error is logged.
                initDestroyHandler = (InitDestroy) Class.forName(param.trim()).newInstance();
            } else {
                initDestroyHandler = new InitDestroyHandler();
            }
            initDestroyHandler.init(servletConfig);
        } catch(Exception e) {
            logger.error(e.toString(), e);
        }
        // Unlike the blocks above, a failure here is rethrown as a ServletException, because
        // processRequest cannot work without a DataManager.
        try{
            boolean validate = false;
            if((param = servletConfig.getInitParameter("validateXml")) != null){
                validate = Boolean.valueOf(param.trim()).booleanValue();
            }
            if((param = servletConfig.getInitParameter("configFile")) != null){
                // The same configFile path is resolved both as a context resource URL and as a
                // real filesystem path, and both go to XMLDataManager with the validateXml flag.
                dataManager = new XMLDataManager(servletConfig.getServletContext().getResource(param.trim()), servletConfig.getServletContext().getRealPath(param.trim()), validate);
            } else {
                dataManager = new DataManager();
            }
        } catch(Exception e) {
            logger.error(e.toString(), e);
            throw new ServletException(e);
        }
    }

	/**
     * Called when the servlet is destroyed.
	 */
    public void destroy() {
        // The catch also absorbs the null handler left behind when init failed to create it.
        try{
            initDestroyHandler.destroy(servletConfig);
        } catch(Exception e) {
            logger.error(e.toString(), e);
        }
    }

    public void processRequest(HttpServletRequest request, HttpServletResponse response) {
        // One ServerInterface per request carries the request, response and configuration; the
        // handler, validation, processing and forwarding steps all share state through it, such as
        // the returned key, the application message, the exception and the request attributes.
        ServerInterface serverInterface = new ServerInterface(request, response, servletConfig, dataManager, useDomainName, urlRewriting);
        // Used only to complete the text of the 404 message below.
        String queryString = (request.getQueryString() == null) ? "" : ("?" + request.getQueryString());
        //remove any possible ending slash char and jsessionid
        String requestUri = cleanRequestUri(request.getRequestURI());
        String returnedUrlKey = null;
        RequestData requestData = null;
        UrlData urlData = null;
        try {
        	logger.info("RequestURI = {}, RequestURL = {}", request.getRequestURI(), request.getRequestURL());

            if(logger.isDebugEnabled()){
                logger.debug("request={}", requestUri);
                logger.debug("request.getContextPath()={}", request.getContextPath());
                logger.debug("request.getServletPath()={}", request.getServletPath());
                logger.debug("request.getPathInfo()={}", request.getPathInfo());
                logger.debug("request.getQueryString()={}", request.getQueryString());
                logger.debug("request.getAuthType()={}", request.getAuthType());
                logger.debug("request.getContentType()={}", request.getContentType());
                logger.debug("request.getMethod()={}", request.getMethod());
                logger.debug("request.isSecure()={}", request.isSecure());
                logger.debug("serverInterface.getRemoteUser()={}", serverInterface.getRemoteUser());
                logger.debug("request.getPathTranslated()={}", request.getPathTranslated());
            }

            // An empty cleaned URI skips the lookup and takes the not-found branch, the same as a
            // URI with no RequestData.
            if(requestUri.length() > 0 && ((requestData = dataManager.getRequestData(requestUri, request.getContextPath(), request.getServletPath(), classPrefix)) != null)) {
                response.setContentType("text/html");
                serverInterface.setRequestData(requestData);
                if(logger.isDebugEnabled()){
                    logger.debug("request data for \"{}\" found", requestUri);
                    logger.debug("request is XML defined: {}", requestData.isDefined());
                }
                // On a permission failure control goes to the authentication branch further down
                // rather than throwing at once.
                if(serverInterface.hasPermission(requestData.getRoleSet())) {
                    // A null remote user at this point means access was granted without a login.
                    if(serverInterface.getRemoteUser() == null){
                        logger.debug("role permission not required");
                    } else {
                        logger.debug("request is granted role permission");
                    }
                    // When https is required but the request is plain http, the handler never
                    // runs; if no UrlData exists for notSecureError, the ServletException is
                    // caught below and the error page is shown instead.
                    if(requestData.isSecure() && !request.isSecure()){
                        logger.debug("request requires a secure (https) connection");
                        String msg = dataManager.getMessage("notSecureMessage");
                        if(msg == null){
                            msg = "Request can only be completed over a secure connection (i.e. https)!";
                        }
                        serverInterface.setApplicationMessage(msg);
                        returnedUrlKey = "notSecureError";
                        if((urlData = dataManager.getUrlData(requestData.getUrlDataId(returnedUrlKey))) == null){
                            logger.debug("There is no URL information in path \"{}\" for key \"{}\"", requestUri, returnedUrlKey);
                            throw new ServletException(msg);
                        }
                    } else {
                        if(request.isSecure()){
                            logger.debug("request is over a secure connection");
                        } else {
                            logger.debug("request does not require a secure connection");
                        }

                        RequestHandler handler = requestData.getRequestHandler();
                        // With no handler class nothing runs, and the request simply shows its
                        // success URL, falling back to the global home URL when success has no
                        // mapping.
                        if(handler == null){
                            logger.debug("Request handler class not defined for request {}", requestData.getId());
                            returnedUrlKey = "success";
                            if((urlData = dataManager.getUrlData(requestData.getUrlDataId(returnedUrlKey))) == null){
                                logger.debug("There is no URL information in path \"{}\" for key \"{}\"", requestUri, returnedUrlKey);
                                returnedUrlKey = "home";
                                urlData = dataManager.getUrlData("home");
                            }
                        }else{
                            //a newly created handler needs the ServerInterface set
                            if(handler.createNewInstance()){
                                handler.setServerInterface(serverInterface);
                            }
                            logger.debug("Request handler \"{}\" found", requestData.getHandlerClassName());
                            String rval = null;
                            // The key starts as success and is stored before validation so handler
                            // code can read it; each later step (parameter validation, the
                            // validation method, processing) runs only while the key still equals
                            // success. For example, a failed parameter check sets validationError,
                            // and validate and process are both skipped.
                            returnedUrlKey = "success";
                            serverInterface.setReturnedUrlKey(returnedUrlKey);
                            // Parameter validation applies only to XML-defined, non-RESTful
                            // requests whose handler opts in through validateParameters.
                            if(!requestData.isRestful() && requestData.isDefined() && handler.validateParameters()){
                                serverInterface.setReturnedUrlKey(returnedUrlKey = (serverInterface.validateParameters() ? "success" : "validationError"));
                                logger.debug("parameter validation returned \"{}\"", returnedUrlKey);
                            }
                            // RESTful requests skip the validation method; a null result from
                            // validate leaves the key as success.
                            if(!requestData.isRestful() && returnedUrlKey.equalsIgnoreCase("success") && ((rval = validate(serverInterface, requestData, handler)) != null)){
                                serverInterface.setReturnedUrlKey(returnedUrlKey = rval);
                                logger.debug("request validation returned \"{}\"", returnedUrlKey);
                            }
                            if(returnedUrlKey.equalsIgnoreCase("success")){
                                // A null result from processing means the handler produced the
                                // response itself, so the noForwarding key suppresses any forward
                                // or redirect.
                                if((rval = process(serverInterface, requestData, handler)) != null){
                                    serverInterface.setReturnedUrlKey(returnedUrlKey = rval);
                                    logger.debug("request processing returned \"{}\"",returnedUrlKey);
                                } else {
                                    returnedUrlKey = "noForwarding";
                                    serverInterface.setReturnedUrlKey("noForwarding");
                                }
                            }
                            if(!returnedUrlKey.equalsIgnoreCase("noForwarding")){
                                // For a defined request the key is looked up as a URL id; when
                                // there is no mapping, or the request is not XML-defined, the key
                                // itself becomes the target. For example, a returned
                                // "/WEB-INF/list.jsp" is forwarded as-is, the same way
                                // /WEB-INF/error.jsp is wrapped further down.
                                if(requestData.isDefined()){
                                    if((urlData = dataManager.getUrlData(requestData.getUrlDataId(returnedUrlKey))) == null){
                                        urlData = new UrlData("No Id Defined", returnedUrlKey);
                                    }
                                } else {
                                    urlData = new UrlData("No Id Defined", returnedUrlKey);
                                }
                            }
                        }
                    }
                }else{
                    // Permission was refused: the message depends on whether anyone is logged in,
                    // and UserSecurityException is thrown only when authenticationError has no
                    // UrlData, leaving the catch below to choose the login or error page.
                    logger.debug("User not authenticated");
                    returnedUrlKey = "authenticationError";
                    if((urlData = dataManager.getUrlData(requestData.getUrlDataId(returnedUrlKey))) == null){
                        logger.debug("There is no URL information in path \"{}\" for key \"{}\"", requestUri, returnedUrlKey);
                    }
                    if(serverInterface.getRemoteUser() == null) {
                        String msg = dataManager.getMessage("loginMessage");
                        if(msg == null){
                            msg = "Please login, or create a new login account";
                        }
                        serverInterface.setApplicationMessage(msg);
                        if(urlData == null){
                            throw new UserSecurityException(msg);
                        }
                    } else {
                        String msg = dataManager.getMessage("permissionMessage");
                        if(msg == null){
                            msg = "Must have role level permission to access this page";
                        }
                        serverInterface.setApplicationMessage(msg);
                        if(urlData == null){
                            throw new UserSecurityException(msg);
                        }
                    }
                }
                logger.debug("forwarding key={}", returnedUrlKey);
                // Only the handler path can set noForwarding; every other path reaching here has a
                // key and possibly null UrlData, which handleUrlData turns into a
                // ServletException.
                if(!returnedUrlKey.equalsIgnoreCase("noForwarding")){
                    handleUrlData(serverInterface, requestData, urlData, returnedUrlKey);
                }
            }else{
            	// Without RequestData the path info is forwarded unchanged, except when it
            	// resolves under WEB-INF or META-INF, which gets the same 404 as an unknown path.
            	if(request.getPathInfo() != null && !isProtectedPath(request.getPathInfo())) {
            		serverInterface.forwardRequest(request.getPathInfo());
            	}else{
            		logger.debug("request data for \"{}\" was not found", requestUri);
	            	response.sendError(HttpServletResponse.SC_NOT_FOUND,"request data for \"" + requestUri + queryString + "\" was not found");
            	}
            }
    	} catch (UserSecurityException e) {
            // Within this method the exception is thrown only after requestData was found, so
            // requestData is dereferenced here without a null check.
            logger.debug("UserSecurityException: " + e, e);
            // RESTful clients get a 401 with the exception text, while page requests go to a page.
            if(requestData.isRestful()) {
                try {
                    serverInterface.getServletResponse().sendError(HttpServletResponse.SC_UNAUTHORIZED, e.toString());
                 } catch(IOException e2) {
                    logger.error(e2.toString(), e2);
                 }
            } else {
                serverInterface.setApplicationMessage(CommonException.getNormalizedMessage(e));
                serverInterface.setException(e);
                // Someone who is not logged in is sent to the global login URL, and a logged-in
                // user lacking the role goes to the global error URL.
                if(serverInterface.getRemoteUser() == null) {
                    returnedUrlKey = "login";
                    urlData = dataManager.getUrlData("login");
                } else{
                    returnedUrlKey = "error";
                    urlData = dataManager.getUrlData("error");
                }
                try {
                    handleUrlData(serverInterface, requestData, urlData, returnedUrlKey);
                }catch(Exception e2) {
                    logger.error(e2.toString(), e2);
                }
            }
        } catch(Exception e) {
            logger.error(e.toString(), e);
            try {
                // requestData can still be null here, for example when the lookup itself threw, so
                // it is checked before the RESTful test.
                if(requestData !=null && requestData.isRestful()) {
                    serverInterface.getServletResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, CommonException.getNormalizedMessage(e));
                } else {
                    serverInterface.setApplicationMessage(CommonException.getNormalizedMessage(e));
                    serverInterface.setException(e);
                    returnedUrlKey = "error";
                    urlData = dataManager.getUrlData("error");
                    // When no global error URL is configured, a /WEB-INF/error.jsp file present on
                    // disk is used instead; if neither exists, a plain 500 is sent.
                    if(urlData == null && (new File(servletConfig.getServletContext().getRealPath("/WEB-INF/error.jsp")).exists())){
                        urlData = new UrlData("No Id Defined", "/WEB-INF/error.jsp");
                    }
                    if(urlData == null){
                        serverInterface.getServletResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "/WEB-INF/error.jsp does not exist! Error: " + CommonException.getNormalizedMessage(e));
                    } else {
                        // requestData may be null here, but handleUrlData reads it only when
                        // urlData is null, which the check above rules out.
                        handleUrlData(serverInterface, requestData, urlData, returnedUrlKey);
                    }
                }
            }catch(Exception e2) {
                logger.error(e2.toString(), e2);
            }
        }
    }

    /**
     * Calls the configured validation method on the handler by reflection with arguments built for
     * its declared type, and gives success when none is configured; a null result tells the caller
     * to keep its key.
     */
    String validate(ServerInterface serverInterface, RequestData requestData, RequestHandler requestHandler) throws Exception {
        String rval;
        if(requestData.getValidationMethod() != null){
            rval = (String) requestData.getValidationMethod().invoke(requestHandler, getParameters(serverInterface, requestData.getValidationMethodType()));
        } else {
            rval = "success";
        }
        return rval;
    }

    /**
     * RESTful requests require the handler to be a RestfulHandler and pick the method from the
     * HTTP verb, passing the path arguments; other requests invoke the configured processing
     * method by reflection.
     */
    String process(ServerInterface serverInterface, RequestData requestData, RequestHandler requestHandler) throws Exception {
        if(requestData.isRestful()) {
            RestfulHandler restfulHandler = (RestfulHandler)requestHandler;
            switch(getHttpMethod(serverInterface.getHttpMethod())) {
                case HTTP_GET: {
                    return restfulHandler.get(serverInterface, serverInterface.getPathArguments());
                }
                case HTTP_PUT: {
                    return restfulHandler.put(serverInterface, serverInterface.getPathArguments());
                }
                case HTTP_POST: {
                    return restfulHandler.post(serverInterface, serverInterface.getPathArguments());
                }
                case HTTP_DELETE: {
                    return restfulHandler.delete(serverInterface, serverInterface.getPathArguments());
                }
                case HTTP_HEAD: {
                    return restfulHandler.head(serverInterface, serverInterface.getPathArguments());
                }
                // Any verb that getHttpMethod maps to 0 also lands here, so it is served by
                // options.
                default: { //HTTP_OPTIONS:
                    return restfulHandler.options(serverInterface, serverInterface.getPathArguments());
                }
            }
        } else {
            return (String) requestData.getProcessingMethod().invoke(requestHandler, getParameters(serverInterface, requestData.getProcessingMethodType()));
        }
    }

    /**
     * Compares the verb case-insensitively, so "Post" gives HTTP_POST (3), while a verb outside
     * the six listed, such as "PATCH", gives 0.
     */
    int getHttpMethod(String httpMethod){
        if(httpMethod.equalsIgnoreCase("get")){
            return HTTP_GET;
        } else if(httpMethod.equalsIgnoreCase("put")){
            return HTTP_PUT;
        } else if(httpMethod.equalsIgnoreCase("post")){
            return HTTP_POST;
        } else if(httpMethod.equalsIgnoreCase("delete")){
            return HTTP_DELETE;
        } else if(httpMethod.equalsIgnoreCase("head")){
            return HTTP_HEAD;
        }else if(httpMethod.equalsIgnoreCase("options")){
            return HTTP_OPTIONS;
        }else{
            return 0;
        }
    }

    /**
     * Builds the argument array matching the signature type recorded in RequestData; an
     * unrecognized type gives an empty array, which fits a method taking no arguments.
     */
    Object[] getParameters(ServerInterface serverInterface, int methodType){
        switch(methodType){
        case RequestData.PARAM_SERVER_INTERFACE:
            return new Object[]{serverInterface};
        case RequestData.PARAM_SERVLET_REQUEST:
            return new Object[]{serverInterface.getServletRequest()};
        case RequestData.PARAM_SERVLET_RESPONSE:
            return new Object[]{serverInterface.getServletResponse()};
        case RequestData.PARAM_SERVLET_BOTH:
            return new Object[]{serverInterface.getServletRequest(), serverInterface.getServletResponse()};
        default:
            return new Object[]{};
        }
    }

    /**
     * A null forwardData becomes a ServletException naming the request id and key; otherwise the
     * UrlData redirect flag chooses between a client redirect and a server-side forward.
     */
    void handleUrlData(ServerInterface serverInterface, RequestData requestData, UrlData forwardData, String forwardKey) throws ServletException {
        if(forwardData == null){
            logger.debug("There is no URL information in path \"{}\" for key \"{}\"", requestData.getId(), forwardKey);
            throw new ServletException("There is no URL information in path \"" + requestData.getId() + "\" for key \"" + forwardKey + "\"");
        }
        logger.debug("forwarding to \"{}\"", forwardData.getUrl());
        if(forwardData.isRedirect()){
            logger.debug("is redirect");
            redirect(forwardData, serverInterface);
        } else {
            forward(forwardData, serverInterface);
        }
    }

    /**
     * Errors are logged and answered with a 500 rather than rethrown, so handleUrlData's caller
     * never sees a redirect failure.
     */
    void redirect(UrlData forwardData, ServerInterface serverInterface) {
        try {
            serverInterface.redirectRequest(serverInterface.getBuiltUrl(forwardData, true, true));
        } catch(Exception e) {
            logger.error(e.toString(), e);
            try {
                serverInterface.getServletResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, CommonException.getNormalizedMessage(e));
            } catch(Exception e2) {
                logger.error(e2.toString(), e2);
            }
        }
    }

    /**
     * Publishes request details, the message map and the URL wrapper as ejw-prefixed request
     * attributes for the target view, then forwards to the target after resolveReferences has
     * processed it; errors become a 500 instead of propagating.
     */
    void forward(UrlData forwardData, ServerInterface serverInterface) {
        try {
            logger.debug("errorMessage: {}", serverInterface.getApplicationMessage());
            serverInterface.setAttribute("ejwUrl", serverInterface.getUrlDataWrapper());
            serverInterface.setAttribute("ejwMessage", dataManager.getMessageMap());
            serverInterface.setAttribute("ejwContextPath", serverInterface.getServletRequest().getContextPath());
            serverInterface.setAttribute("ejwServletPath", serverInterface.getServletRequest().getServletPath());
            serverInterface.setAttribute("ejwPathInfo", serverInterface.getServletRequest().getPathInfo());
            serverInterface.setAttribute("ejwQueryString", serverInterface.getServletRequest().getQueryString());
            serverInterface.setAttribute("ejwRequestUri", serverInterface.getServletRequest().getRequestURI());
            serverInterface.setAttribute("ejwRequestUrl", serverInterface.getServletRequest().getRequestURL());
            serverInterface.setAttribute("ejwScheme", serverInterface.getServletRequest().getScheme());
            serverInterface.setAttribute("ejwServerName", serverInterface.getServletRequest().getServerName());
            serverInterface.setAttribute("ejwServerPort", Integer.valueOf(serverInterface.getServletRequest().getServerPort()));
            serverInterface.setAttribute("ejwLocalName", serverInterface.getServletRequest().getLocalName());
            serverInterface.setAttribute("ejwLocalPort", Integer.valueOf(serverInterface.getServletRequest().getLocalPort()));
            serverInterface.forwardRequest(serverInterface.resolveReferences(forwardData));
        } catch(Exception e) {
            logger.error(e.toString(), e);
            try {
                serverInterface.getServletResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, CommonException.getNormalizedMessage(e));
            } catch(Exception e2) {
                logger.error(e2.toString(), e2);
            }
        }
    }

    /**
     * UserSecurityException
     */
    static class UserSecurityException extends Exception {
        private static final long serialVersionUID = 100L;

        public UserSecurityException() {
            super();
        }

        /**
         * throws UserSecurityException
         * @param message  Error description
         */
        public UserSecurityException(String message) {
            super(message);
        }

        /**
         * throws UserSecurityException
         * @param message  Error description
         * @param cause  Original Exception
         */
        public UserSecurityException(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * throws UserSecurityException
         * @param cause  Original Exception
         */
        public UserSecurityException(Throwable cause) {
            super(cause);
        }
    }

    private static boolean isProtectedPath(String path) {
        Deque<String> segments = new ArrayDeque<String>();
        // Normalizes the path before checking it: backslashes become slashes, ";" parameters are
        // cut from each segment, empty and "." segments are dropped, and ".." removes the previous
        // segment, or does nothing at the root since pollLast returns null on an empty deque.
        for(String segment : path.replace('\\', '/').split("/")){
            int semi = segment.indexOf(';');
            if(semi > -1){
                segment = segment.substring(0, semi);
            }
            if(segment.length() == 0 || segment.equals(".")){
                continue;
            }
            if(segment.equals("..")){
                segments.pollLast();
            } else {
                segments.addLast(segment);
            }
        }
        // Only the first resolved segment is tested, case-insensitively. For example,
        // "/a/../WEB-INF/web.xml" resolves to WEB-INF, web.xml and is protected, while
        // "/a/WEB-INF" is not.
        String first = segments.peekFirst();
        return first != null && (first.equalsIgnoreCase("WEB-INF") || first.equalsIgnoreCase("META-INF"));
    }

    /**
     * Returns null for null input; otherwise drops one trailing slash and, when a jsessionid is
     * present, removes everything from the first ";" up to any "?".
     */
    static String cleanRequestUri(String requestUri) {
        if(requestUri != null){
            // A lone "/" is kept, so the root URI does not become empty; "/app/page/" becomes
            // "/app/page".
            if(requestUri.length() > 1 && requestUri.endsWith("/")){
                requestUri = requestUri.substring(0,(requestUri.lastIndexOf("/")));
            }
            if(requestUri.indexOf(";jsessionid=") > -1){
                // The cut starts at the first ";" in the URI, not necessarily the one that begins
                // jsessionid. For example, "/app/page;jsessionid=AB?x=1" becomes "/app/page?x=1".
                String firstPart = requestUri.substring(0, requestUri.indexOf(';'));
                if(requestUri.indexOf('?') > -1){
                    requestUri = firstPart + requestUri.substring(requestUri.indexOf('?'));
                } else {
                    requestUri = firstPart;
                }
            }
        }
        return requestUri;
    }
}
