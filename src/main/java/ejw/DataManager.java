/*
 * Resolves a request URI to a RequestData that names a handler class and the methods to call on
 * it, and holds the validation, message, URL-data and request-definition maps exposed by the
 * getters. getRequestData tries these in order: requestCache, requestMap by servlet path and by
 * context-free URI, a segment-dropping walk over requestMap, handler classes derived from the
 * URI's path segments, the regular-expression list, and last a "default" entry. Each hit is stored
 * in requestCache, and handler instances are created once per class name in requestHandlers. Both
 * are ConcurrentHashMaps written with putIfAbsent, so racing lookups end up with one stored entry.
 * reload swaps in empty caches before calling loadData again.
 */
package ejw;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// manage property data, handler class instances, etc
class DataManager {

    private static final Logger logger = LoggerFactory.getLogger(DataManager.class);
    /**
     * Values are ValidationData, read back by getValidation.
     */
    protected Map validationMap = new HashMap();
    protected List validationList = new ArrayList();
    /**
     * Values are UrlData, read back by getUrlData.
     */
    protected Map urlDataMap = new HashMap();
    /**
     * Values are message Strings, read back by getMessage.
     */
    protected Map messageMap = new HashMap();
    /**
     * Request definitions keyed by id; lookups try each key both with and without its leading '/'.
     */
    protected Map requestMap = new HashMap();
    /**
     * RequestData entries carrying a regular expression, tried in list order by
     * scanRegularExpressions so the earliest match wins.
     */
    protected List requestRegularExpressionList = new ArrayList();
    /**
     * One handler instance per fully qualified class name, filled by getRequestHandlerInstance.
     */
    protected ConcurrentHashMap requestHandlers = new ConcurrentHashMap<String, RequestHandler>();
    /**
     * Resolved lookups keyed by the URI form that matched (servlet path, context-free URI, or a
     * shortened URI plus extension), so a repeat request skips the scans.
     */
    protected ConcurrentHashMap requestCache = new ConcurrentHashMap<String, RequestData>();

    // reset handler and request caches, then reload data
    boolean reload() throws Exception {
        // New maps are assigned rather than cleared, so a lookup already holding the old map keeps
        // reading it while later lookups start from empty caches.
        requestHandlers = new ConcurrentHashMap<String, RequestHandler>();
        requestCache = new ConcurrentHashMap<String, RequestData>();
        return loadData();
    }

    /**
     * This base version loads nothing and returns false; reload passes the result on.
     */
    boolean loadData() throws Exception {
        return false;
    }

    /**
     * Null arguments become empty strings, and an empty requestUri goes straight to the default
     * mapping. Example: "/app/shop/cart/add.do" with context "/app" is tried whole, then by
     * servlet path, then as "/shop/cart/add.do", and only then split into "/app/shop/cart/add" and
     * ".do" for the scans.
     */
    RequestData getRequestData(String requestUri, String contextPath, String servletPath, String classPrefix)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {
        // search with request.uri, request.servletPath then increasing shorter/shrinking uri returning first match
        // on no match return default (if defined)
        // always return first defined requestData
        requestUri = (requestUri == null) ? "" : requestUri;
        contextPath = (contextPath == null) ? "" : contextPath;
        servletPath = (servletPath == null) ? "" : servletPath;
        RequestData requestData = null;
        String extension = "";
        if (requestUri.length() > 0) {
            // Hits only when an earlier lookup cached this exact URI form.
            requestData = (RequestData) requestCache.get(requestUri);
            if (requestData == null) {
                if ((servletPath.length() > 0) && (requestData = (RequestData) requestCache.get(servletPath)) == null) {
                    // The servlet path is tried as given and without its first character, so
                    // "/login" also finds a map key "login".
                    if (((requestData = (RequestData) requestMap.get(servletPath)) != null) || ((requestData = (RequestData) requestMap.get(servletPath.substring(1))) != null)) {
                        requestCache.put(servletPath, requestData);
                    }
                }
                if (requestData == null) {
                    if (contextPath.length() > 0) {
                        // try the uri without the context path
                        String contextFreeUri = requestUri.substring(contextPath.length());
                        if ((requestData = (RequestData) requestCache.get(contextFreeUri)) == null) {
                            if ((requestData = (RequestData) requestMap.get(contextFreeUri)) != null) {
                                requestCache.put(contextFreeUri, requestData);
                            }
                        }
                    }
                }
            }
            if (requestData == null) {
                // Splits at the last '.', so "/app/shop/cart/add.do" becomes "/app/shop/cart/add"
                // and ".do"; the scans work on the path and append the extension when they build
                // keys.
                if (requestUri.lastIndexOf('.') > -1) {
                    extension = requestUri.substring(requestUri.lastIndexOf('.'));
                    requestUri = requestUri.substring(0, requestUri.lastIndexOf('.'));
                }
                // The servlet path loses its extension too, because getClassHandler compares it
                // with the resolved id when choosing a cache key.
                if (servletPath.lastIndexOf('.') > -1) {
                    servletPath = servletPath.substring(0, servletPath.lastIndexOf('.'));
                }
                if (requestData == null) {
                    requestData = scanRequestData(requestUri, extension);
                }
                // The root URI "/" is never turned into a class name; it goes on to the regular
                // expressions and the default.
                if ((requestData == null) && !requestUri.equals("/")) {
                    if ((requestData = scanBeginsWithClass(requestUri, contextPath, servletPath, extension, classPrefix)) == null) {
                        requestData = scanEndsWithClass(requestUri, contextPath, servletPath, extension, classPrefix);
                    }
                }
                if (requestData == null) {
                    // Regular expressions see the URI with its extension put back.
                    requestData = scanRegularExpressions(requestUri+extension, contextPath);
                }
            }
        }

        // return default request mapping when undefined
        if (requestData == null) {
            String defaultRequest = "default";
            // Context "/app" gives "/app/default"; an empty or one-character context keeps plain
            // "default".
            if (contextPath.length() > 1) {
                defaultRequest = contextPath + "/" + defaultRequest;
            }
            // For the default, a handler class is tried before a requestMap entry, the reverse of
            // the order used for ordinary URIs.
            if ((requestData = getClassHandler(defaultRequest, contextPath, servletPath, extension, classPrefix)) == null) {
                requestData = scanRequestData(defaultRequest, extension);
            }
        }
        return requestData;
    }

    /**
     * Drops the last segment on each pass, so the longest leading path that names a handler wins:
     * "/app/shop/cart/add", "/app/shop/cart", "/app/shop", "/app", then "" stops the search.
     */
    RequestData scanBeginsWithClass(String requestUri, String contextPath, String servletPath, String extension, String classPrefix) {
        // recursively search to map remaining request data to handler class methods
        RequestData requestData = null;
        if (requestUri.length() > 0) {
            requestData = getClassHandler(requestUri, contextPath, servletPath, extension, classPrefix);
            if ((requestData == null) && (requestUri.lastIndexOf('/') != -1)) {
                requestData = scanBeginsWithClass(requestUri.substring(0, requestUri.lastIndexOf('/')), contextPath, servletPath, extension, classPrefix);
            }
        }
        return requestData;
    }

    /**
     * Drops the first segment on each pass: "/app/shop/cart/add", "/shop/cart/add", "/cart/add",
     * "/add", then stops because "add" holds no '/'. Only the first call strips the context path;
     * later calls pass "" because the leading segment is already gone.
     */
    RequestData scanEndsWithClass(String requestUri, String contextPath, String servletPath, String extension, String classPrefix) {
        // recursively search to map remaining request data to handler class methods
        RequestData requestData = null;
        if (requestUri.length() > 0) {
            requestData = getClassHandler(requestUri, contextPath, servletPath, extension, classPrefix);
            if (requestData == null) {
                // Skips the leading '/' so indexOf finds the next separator.
                requestUri = requestUri.substring(1);
                if (requestUri.indexOf('/') != -1) {
                    requestData = scanEndsWithClass(requestUri.substring(requestUri.indexOf('/')), "", servletPath, extension, classPrefix);
                }
            }
        }
        return requestData;
    }

    /**
     * Each candidate class name is first tried as class plus method, then as a class alone. Any
     * failure while building RequestData (class missing, not a RequestHandler, no matching method)
     * is swallowed and the next candidate is tried, so this returns null rather than throwing.
     */
    RequestData getClassHandler(String requestUri, String contextPath, String servletPath, String extension, String classPrefix) {
        // determine whether request data is a valid handler class and if so return request data
        RequestData requestData;
        // The cache key is the URI plus its extension.
        if ((requestData = (RequestData) requestCache.get(requestUri + extension)) == null) {
            String handlerClass;
            String contextFreeUri = requestUri; //remove context if present for class matching
            if (contextPath.length() > 0) {
                contextFreeUri = contextFreeUri.substring(contextPath.length());
            }
            if (contextFreeUri.length() > 0) {
                if (classPrefix != null) {
                    // The prefix is joined straight onto the dotted path: prefix "com.example" and
                    // "/shop/cart/add" give "com.example.shop.cart.add".
                    handlerClass = classPrefix + contextFreeUri.replace('/', '.');
                    try {
                        // The class-only form runs only when this call throws; when it returns
                        // null for a name with no '.', no class-only attempt is made for that
                        // candidate.
                        requestData = getClassAndMethodBasedHandler(handlerClass, contextFreeUri);
                    } catch (Exception e) {
                        try {
                            requestData = getClassBasedHandler(handlerClass, contextFreeUri);
                        } catch (Exception e2) {;
                        }
                    }
                }
                if (requestData == null) {
                    // Without the prefix, the leading '/' is dropped: "/shop/cart/add" becomes
                    // "shop.cart.add".
                    handlerClass = contextFreeUri.substring(1).replace('/', '.');
                    try {
                        requestData = getClassAndMethodBasedHandler(handlerClass, contextFreeUri);
                    } catch (Exception e) {
                        try {
                            requestData = getClassBasedHandler(handlerClass, contextFreeUri);
                        } catch (Exception e2) {;
                        }
                    }
                }
            }

            // retry without the context path
            if ((requestData == null) && (contextPath.length() > 0)) {
                // With an empty context the whole URI becomes the class path, so "/app/shop" is
                // tried as "app.shop".
                requestData = getClassHandler(requestUri, "", servletPath, extension, classPrefix);
            }
            if (requestData != null) {
                // The id is the context-free URI; when it equals the servlet path, ignoring case,
                // the entry is cached under the servlet path, otherwise under the URI given.
                requestUri = (servletPath.equalsIgnoreCase(requestData.getId())) ? servletPath : requestUri;
                // If another thread stored an entry first, that entry is returned so every caller
                // shares one RequestData.
                if (requestCache.putIfAbsent(requestUri + extension, requestData) != null) {
                    requestData = (RequestData) requestCache.get(requestUri + extension);
                }
            }
        }
        return requestData;
    }

    /**
     * Capitalizes the last dotted segment and leaves the method name null, which RequestData turns
     * into "request": "shop.cart.add" gives class "shop.cart.Add". The constructor throws when the
     * class cannot be loaded or lacks the needed methods.
     */
    RequestData getClassBasedHandler(String handlerClass, String uri) throws Exception {
        String classPart = null;
        // get classPart
        if (handlerClass.lastIndexOf('.') != -1) {
            classPart = handlerClass.substring(handlerClass.lastIndexOf('.') + 1);
            classPart = Character.toUpperCase(classPart.charAt(0)) + classPart.substring(1);  // capitalize
            // class:
            handlerClass = handlerClass.substring(0, handlerClass.lastIndexOf('.')) + "." + classPart;
        } else {
            // root:
            handlerClass = Character.toUpperCase(handlerClass.charAt(0)) + handlerClass.substring(1);	// capitalize
        }
        return new RequestData(uri, null, null, handlerClass, null, false, false);
    }

    /**
     * The last segment becomes the method and the one before it the capitalized class:
     * "shop.cart.add" gives class "shop.Cart" and method "add", and "cart.add" gives "Cart" and
     * "add".
     */
    RequestData getClassAndMethodBasedHandler(String handlerClass, String uri)
            throws NoSuchMethodException, InstantiationException, ClassNotFoundException, IllegalAccessException {
        String classPart = null, methodPart = null;
        // require both class and method parts
        if (handlerClass.lastIndexOf('.') != -1) {
            // get methodPart
            methodPart = handlerClass.substring(handlerClass.lastIndexOf('.') + 1);
            handlerClass = handlerClass.substring(0, handlerClass.lastIndexOf('.'));
            // get classPart
            if (handlerClass.lastIndexOf('.') != -1) {
                classPart = handlerClass.substring(handlerClass.lastIndexOf('.') + 1);
                classPart = Character.toUpperCase(classPart.charAt(0)) + classPart.substring(1);  // capitalize
                // class:method
                handlerClass = handlerClass.substring(0, handlerClass.lastIndexOf('.')) + "." + classPart;
            } else {
                // root:method
                handlerClass = Character.toUpperCase(handlerClass.charAt(0)) + handlerClass.substring(1);	// capitalize
            }
            return new RequestData(uri, null, null, handlerClass, methodPart, false, false);
        }
        // A name with no '.' returns null without throwing.
        return null;
    }

    /**
     * Drops the leading segment on each pass and checks the cache, then requestMap with and
     * without the leading '/'. For "/app/shop/add" with ".do" the keys are "/app/shop/add.do",
     * "app/shop/add.do", "/shop/add.do", "shop/add.do", "/add.do", "add.do", then the loop ends
     * with null.
     */
    RequestData scanRequestData(String requestUri, String extension) {
        RequestData requestData = null;
        while ((requestUri != null) && (requestData == null)) {
            if (((requestData = (RequestData) requestCache.get(requestUri + extension)) == null)
                    && ((requestData = (RequestData) requestMap.get(requestUri + extension)) == null)) {
                // check for global '/' prefixed requestid
                if ((requestData = (RequestData) requestMap.get(requestUri.substring(1) + extension)) == null) {
                    // The index is found in the string without its first character, so
                    // substring(index + 1) on requestUri keeps the '/' in front of the next
                    // segment.
                    int index = requestUri.substring(1).indexOf('/');
                    if ((requestUri.length() > 1) && (index != -1)) {
                        requestUri = requestUri.substring(index + 1);
                    } else {
                        requestUri = null;
                    }
                }
            }
        }
        // requestUri is non-null here whenever requestData is, since the loop nulls it only after
        // a miss; the hit is cached under the shortened key that matched.
        if ((requestData != null)
                && (requestCache.putIfAbsent(requestUri + extension, requestData) != null)) {
            requestData = (RequestData) requestCache.get(requestUri + extension);
        }
        return requestData;
    }

    /**
     * Entries with no expression are skipped. String.matches needs the whole string to match, so
     * each expression is tried on the full URI and then on the URI without the context path.
     */
    RequestData scanRegularExpressions(String requestUri, String contextPath) {
        RequestData requestData;
        Iterator it = requestRegularExpressionList.iterator();
        while (it.hasNext()) {
            requestData = (RequestData) it.next();
            if (requestData.getMatchRegExp() != null) {
                if (requestUri.matches(requestData.getMatchRegExp())) {
                    return requestData;
                }
                if (requestUri.startsWith(contextPath)) {
                    if (requestUri.substring(contextPath.length()).matches(requestData.getMatchRegExp())) {
                        return requestData;
                    }
                }
            }
        }
        return null;
    }

    Map getValidationMap() {
        // return a map of all validations
        return validationMap;
    }

    List getValidationList() {
        // return a list of all validations
        return validationList;
    }

    ValidationData getValidation(String key) {
        // return a single validation
        return (ValidationData) validationMap.get(key);
    }

    Map getMessageMap() {
        // return a map of all messages
        return messageMap;
    }

    String getMessage(String key) {
        // return a single message
        return (String) messageMap.get(key);
    }

    Map getUrlDataMap() {
        return urlDataMap;
    }

    UrlData getUrlData(String key) {
        UrlData urlData = null;
        if (key != null) {
            urlData = (UrlData) urlDataMap.get(key);
        }
        return urlData;
    }

    /**
     * Class.forName is called with initialization off and DataManager's class loader. asSubclass
     * throws ClassCastException for a class that does not extend RequestHandler, and newInstance
     * needs an accessible no-argument constructor. When two threads race, putIfAbsent keeps the
     * first instance and the loser returns it.
     */
    RequestHandler getRequestHandlerInstance(String handlerClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        RequestHandler handler = (RequestHandler) requestHandlers.get(handlerClassName);
        if (handler == null) {
            logger.debug("Loading Handler class " + handlerClassName);
            Class<?> handlerType = Class.forName(handlerClassName, false, DataManager.class.getClassLoader());
            if ((handler = handlerType.asSubclass(RequestHandler.class).newInstance()) != null) {
                logger.debug("Handler class " + handlerClassName + " loaded");
                if (requestHandlers.putIfAbsent(handlerClassName, handler) != null) {
                    handler = (RequestHandler) requestHandlers.get(handlerClassName);
                }
            }
        }
        logger.debug("Handler class {} found", handlerClassName);
        return handler;

    }

    /**
     * A non-static inner class, so its constructor can reach the enclosing DataManager's handler
     * cache.
     */
    public class RequestData {

        /**
         * Signature codes recorded by RequestMethods to show which parameter list the bound method
         * takes.
         */
        static final int PARAM_UNDEFINED = 0;
        static final int PARAM_NONE = 1;
        static final int PARAM_SERVER_INTERFACE = 2;
        static final int PARAM_SERVLET_REQUEST = 3;
        static final int PARAM_SERVLET_RESPONSE = 4;
        static final int PARAM_SERVLET_BOTH = 5;
        /**
         * Stays null for restful handlers and when no handler class name is given.
         */
        RequestMethods requestMethods;
        private RequestHandler requestHandler;
        private String requestId;
        private String match;
        private String regularExpression;
        private String handlerClassName;
        private String handlerMethodName;
        private boolean isSecure;
        private boolean isDefined;
        private boolean isRestful;
        private Set roleSet;
        private Map urlDataMap;
        private Map parameterMap;
        private List validationList;

        RequestData(String id, String match, String regExp, String handlerClassName, String handlerMethodName, boolean isSecure, boolean isDefined)
                throws NoSuchMethodException, ClassNotFoundException, InstantiationException, IllegalAccessException {
            // The default name "request" leads RequestMethods to look for validateRequest,
            // processRequest and request.
            handlerMethodName = (handlerMethodName == null) ? "request" : handlerMethodName;
            this.requestId = id;
            this.match = match;
            this.regularExpression = regExp;
            this.handlerClassName = handlerClassName;
            this.handlerMethodName = handlerMethodName;
            this.isSecure = isSecure;
            this.isDefined = isDefined;
            if (handlerClassName != null) {
                // assign request handler
                this.requestHandler = getRequestHandlerInstance(handlerClassName);
                // Restful handlers skip method binding, so the four method accessors below must
                // not be called for them.
                if (this.requestHandler instanceof RestfulHandler) {
                    isRestful = true;
                } else {
                    requestMethods = new RequestMethods(this.requestHandler.getClass(), handlerMethodName);
                }
            } else {
                logger.debug("handlerClass is not defined");
            }
            this.roleSet = new HashSet();
            this.urlDataMap = new HashMap();
            this.parameterMap = new HashMap();
            this.validationList = new ArrayList();
        }

        public String getId() {
            return this.requestId;
        }

        public boolean isSecure() {
            return this.isSecure;
        }

        public boolean isDefined() {
            return this.isDefined;
        }

        public Set getRoleSet() {
            return this.roleSet;
        }

        public String getParameter(String key) {
            return (String) this.parameterMap.get(key);
        }

        public Map getParameterMap() {
            return this.parameterMap;
        }

        String getMatch() {
            return this.match;
        }

        String getMatchRegExp() {
            return this.regularExpression;
        }

        String getHandlerClassName() {
            return this.handlerClassName;
        }

        String getHandlerMethodName() {
            return this.handlerMethodName;
        }

        Map getUrlDataMap() {
            return this.urlDataMap;
        }

        String getUrlDataId(String key) {
            return (String) urlDataMap.get(key);
        }

        List getValidationList() {
            return this.validationList;
        }

        boolean isRestful() {
            return this.isRestful;
        }

        /**
         * Delegates to requestMethods, which must be non-null.
         */
        Method getValidationMethod() {
            return this.requestMethods.getValidationMethod();
        }

        Method getProcessingMethod() {
            return this.requestMethods.getProcessingMethod();
        }

        int getValidationMethodType() {
            return this.requestMethods.getValidationMethodType();
        }

        int getProcessingMethodType() {
            return this.requestMethods.getProcessingMethodType();
        }

        // this method also supports new instances on every request for multi-threaded applications
        RequestHandler getRequestHandler() {
            // RequestHandler.createNewInstance defaults to true, so unless a handler overrides it
            // to return false, each call builds a new instance through the no-argument
            // constructor; restful handlers always get a new one. Any construction failure is
            // rethrown unchecked.
            if ((this.requestHandler != null)
                    && (this.requestHandler.createNewInstance() || this.requestHandler instanceof RestfulHandler)) {
                try {
                    return this.requestHandler.getClass().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return this.requestHandler;
        }

        void setRequestHandler(RequestHandler requestHandler) {
            this.requestHandler = requestHandler;
        }

        /**
         * Binds the handler's validate and process methods by name through Class.getMethod, which
         * sees only public methods, inherited ones included.
         */
        class RequestMethods {

            private Method validationMethod;
            private Method processingMethod;
            private int validationMethodType;
            private int processingMethodType;

            RequestMethods(Class cs, String methodName) throws NoSuchMethodException {
                 // attempt to bind optional validation method and require processing method
                try {
                    // Validation is optional: any failure leaves validationMethod null and its
                    // type at 0, PARAM_UNDEFINED.
                    getRequestMethods(cs, "validate" + Character.toUpperCase(methodName.charAt(0)) + methodName.substring(1), true);
                } catch (Exception e) {;
                }
                try {
                    // For method name "add", "processAdd" is tried first, then "add" itself with a
                    // lower-case first letter.
                    getRequestMethods(cs, "process" + Character.toUpperCase(methodName.charAt(0)) + methodName.substring(1), false);
                } catch (Exception e) {
                    // A NoSuchMethodException here escapes, so RequestData construction fails for
                    // this class and method.
                    getRequestMethods(cs, Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1), false);
                }
            }

            /**
             * Signatures are tried in this order: (ServerInterface), (HttpServletRequest),
             * (HttpServletResponse), (HttpServletRequest, HttpServletResponse), then no
             * parameters.
             */
            void getRequestMethods(Class cs, String methodName, boolean validation) throws NoSuchMethodException {
                Method method = null;
                int methodType = PARAM_UNDEFINED;
                if (methodName != null) {
                    try {
                        method = cs.getMethod(methodName, ServerInterface.class);
                        methodType = PARAM_SERVER_INTERFACE;
                    } catch (Exception e2) {
                        try {
                            method = cs.getMethod(methodName, HttpServletRequest.class);
                            methodType = PARAM_SERVLET_REQUEST;
                        } catch (Exception e3) {
                            try {
                                method = cs.getMethod(methodName, HttpServletResponse.class);
                                methodType = PARAM_SERVLET_RESPONSE;
                            } catch (Exception e4) {
                                try {
                                    method = cs.getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
                                    methodType = PARAM_SERVLET_BOTH;
                                } catch (Exception e5) {
                                    // The last attempt is not caught, so a missing no-argument
                                    // method throws NoSuchMethodException to the caller.
                                    method = cs.getMethod(methodName);
                                    methodType = PARAM_NONE;
                                }
                            }
                        }
                    }
                }
                if (validation) {
                    setValidationMethod(method);
                    setValidationMethodType(methodType);
                } else {
                    setProcessingMethod(method);
                    setProcessingMethodType(methodType);
                }
            }

            public Method getValidationMethod() {
                return validationMethod;
            }

            public void setValidationMethod(Method validationMethod) {
                this.validationMethod = validationMethod;
            }

            public Method getProcessingMethod() {
                return processingMethod;
            }

            public void setProcessingMethod(Method processingMethod) {
                this.processingMethod = processingMethod;
            }

            public int getValidationMethodType() {
                return validationMethodType;
            }

            public void setValidationMethodType(int validationMethodType) {
                this.validationMethodType = validationMethodType;
            }

            public int getProcessingMethodType() {
                return processingMethodType;
            }

            public void setProcessingMethodType(int processingMethodType) {
                this.processingMethodType = processingMethodType;
            }
        }
    }

}
