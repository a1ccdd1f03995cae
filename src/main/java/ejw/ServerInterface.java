package ejw;

import ejw.utilities.ObjectFiller;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface to HttpServletRequest, HttpServletResponse and ServletContext wrapping the associated methods
 * to make them more EJW specific.
 */
public class ServerInterface
{
    /** Error code indicating that error is undefined. */
    public static final int UNDEFINED_ERROR      = 0;

    /** Error code indicating one or more of the request parameter values did not pass validation. */
    public static final int VALIDATION_ERROR     = 1;

    /** Error code indicating that a secure request is not secure. */
    public static final int NOT_SECURE_ERROR     = 2;

    /** Error code indicating that a request requires authentication to proceed. */
    public static final int AUTHENTICATION_ERROR = 3;

    private static Logger logger = LoggerFactory.getLogger(ServerInterface.class);

    private HttpServletRequest  servletRequest;
    private HttpServletResponse servletResponse;
    private Map multipartFormDataMap;
    private List<MultipartFormData> multipartFormDataList;
    private Map cookieMap;
    private ServletConfig       servletConfig;
    private DataManager         dataManager;
    private DataManager.RequestData requestData;
    private UrlDataWrapper      urlDataWrapper = new UrlDataWrapper();
    private String              returnedUrlKey;
    private String              useDomainName;
    private boolean             urlRewriting;

    /**
     * Creates a new instance
     */
    public ServerInterface(HttpServletRequest servletRequest,
                           HttpServletResponse servletResponse,
                           ServletConfig servletConfig)
    {
        this.servletRequest  = servletRequest;
        this.servletResponse = servletResponse;
        this.servletConfig   = servletConfig;
        dataManager          = new DataManager();
        // Fill the session form object named by "ejwFormName" from the request parameters
        initFormData();
    }

    /**
     * Creates a new instance
     */
    protected ServerInterface(HttpServletRequest servletRequest,
                              HttpServletResponse servletResponse,
                              ServletConfig servletConfig,
                              DataManager dataManager,
                              String useDomainName,
                              boolean urlRewriting)
    {
        this.servletRequest  = servletRequest;
        this.servletResponse = servletResponse;
        this.servletConfig   = servletConfig;
        this.dataManager     = dataManager;
        this.useDomainName   = useDomainName;
        this.urlRewriting    = urlRewriting;
        // Fill the session form object named by "ejwFormName" from the request parameters
        initFormData();
    }

    /**
     * Obtains a reference to the slf4j Logger of this class.
     */
    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Obtains the request uri's held in the request history session object.
     */
    public List getRequestHistory()
    {
        return getSessionAttribute("ejwRequestHistory");
    }

    /**
     * Convenience method to add the current request uri to the request history while holding a maximum
     * number of 20 uri's.
     * @see #addToRequestHistory(int)
     */
    public void addToRequestHistory()
    {
        addToRequestHistory(20);
    }

    /**
     * Adds the current request uri to the request history held in the session scope.
     * The oldest request is dropped from the request history if the history size grows
     * beyond the size specified. The uri stored in the history includes the queryString if available.
     *
     * @param limit Maximum size of history list
     */
    public void addToRequestHistory(int limit)
    {
        addToRequestHistory(limit, servletRequest.getRequestURI() + (servletRequest.getQueryString() == null ? "" : ("?" + servletRequest.getQueryString())));
    }

    /**
     * Adds the supplied uri to the request history held in the session scope.
     * The oldest request is dropped from the request history if the history size grows
     * beyond the size specified.
     *
     * @param limit Maximum size of history list
     * @param uri un-encoded url to store in history.
     */
    public void addToRequestHistory(int limit, String uri)
    {
        List<String> requestHistory = getSessionAttribute("ejwRequestHistory");

        if (requestHistory == null)
        {
            setSessionAttribute("ejwRequestHistory", requestHistory = new ArrayList<String>());
        }

        requestHistory.add(uri);

        if (requestHistory.size() > limit)
        {
            requestHistory.remove(0);
        }
    }

    /**
     * Forwards the request to the supplied url.
     * @param forwardUrl Url to pass to RequestDispatcher
     * @throws WebAppException If the forward cannot be performed
     */
    public void forwardRequest(String forwardUrl) throws WebAppException
    {
        logger.debug("forward URL={}", forwardUrl);

        RequestDispatcher requestDispatcher = getServletRequest().getRequestDispatcher(forwardUrl);

        try
        {
            if (requestDispatcher != null)
            {
                requestDispatcher.forward(getServletRequest(), getServletResponse());
            }
        }
        catch (Exception e)
        {
            throw new WebAppException(e);
        }
    }

    /**
     * Redirects the request to the supplied url.
     * @param redirectUrl Url to pass to HttpServletResponse.sendRedirect
     * @throws WebAppException If the redirect cannot be performed
     */
    public void redirectRequest(String redirectUrl) throws WebAppException
    {
        try
        {
            getServletResponse().sendRedirect(redirectUrl);
        }
        catch (Exception e)
        {
            throw new WebAppException(e);
        }
    }

    /**
     * Validates the request parameters using the ValidationManager.
     */
    public boolean validateParameters()
    {
        return ValidationManager.validateParameters(this);
    }

    /**
     * Returns the DataManager
     */
    DataManager getDataManager()
    {
        return dataManager;
    }

    /**
     * Retrieves a request parameter by parameter name.
     */
    public String getRequestParameter(String parameterName)
    {
        return requestData.getParameter(parameterName);
    }

    /**
     * @return All valid request parameter names.
     */
    public Set<String> getRequestParameterNames()
    {
        return requestData.getParameterMap().keySet();
    }

    /**
     * Returns the RequestData class.
     */
    DataManager.RequestData getRequestData()
    {
        return requestData;
    }

    /**
     * Sets the RequestData class.
     */
    void setRequestData(DataManager.RequestData requestData)
    {
        this.requestData = requestData;
    }

    /**
     * Returns the returned url key for possible use by the business logic.
     */
    public String getReturnedUrlKey()
    {
        return returnedUrlKey;
    }

    /**
     * Sets the urlDataKey string.
     */
    void setReturnedUrlKey(String urlDataKey)
    {
        this.returnedUrlKey = urlDataKey;
    }

    /**
     * Fills an object with values from the servletRequest.
     * @param obj Object to fill, must follow the rules for object filling in the ObjectFiller class.
     */
    public <T> T fillObject(T obj) throws WebAppException
    {
        return fillObject(obj, true, false, null, false);
    }

    /**
     * Fills an object with values from the servletRequest.
     * @param obj Object to fill, must follow the rules for object filling in the ObjectFiller class.
     * @param setNulls True to set values not found in the servletRequest as null.
     */
    public <T> T fillObject(T obj, boolean setNulls) throws WebAppException
    {
        return fillObject(obj, true, false, null, setNulls);
    }

    /**
     * Fills an object with values from the servletRequest.
     * @param obj Object to fill, must follow the rules for object filling in the ObjectFiller class.
     * @param ignoreValueNames node names to skip when filling.
     * @param setNulls True to set values not found in the servletRequest as null.
     */
    public <T> T fillObject(T obj, Set<String> ignoreValueNames, boolean setNulls) throws WebAppException
    {
        return fillObject(obj, true, false, ignoreValueNames, setNulls);
    }

    /**
     * Fills an object with values from the servletRequest.
     * @param obj Object to fill, must follow the rules for object filling in the ObjectFiller class.
     * @param fillPublicSetMethods True to use public set methods to fill object
     * @param fillPublicFields True to use public fields to fill object
     * @param ignoreValueNames Strings names of values to ignore in object
     * @param setNulls True to set values not found in the servletRequest as null.
     */
    public <T> T fillObject(T obj, boolean fillPublicSetMethods, boolean fillPublicFields, Set<String> ignoreValueNames, boolean setNulls) throws WebAppException
    {
        try
        {
            ObjectFiller.fillObject(new ObjectFiller.GetHandler()
            {
                public Object get(String key, Class objectClass)
                {
                    String[] arr = ServerInterface.this.getParameters(key);

                    if ((arr != null) && !objectClass.isArray())
                    {
                        return arr[0];
                    }

                    return arr;
                }
            }, obj, fillPublicSetMethods, fillPublicFields, ignoreValueNames, setNulls);
        }
        catch (Exception e)
        {
            throw new WebAppException(e);
        }

        return obj;
    }

    /**
     * Returns the servlet configuration object.
     */
    public ServletConfig getServletConfig()
    {
        return servletConfig;
    }

    /**
     * Returns the servlet context associated with the servlet configuration object.
     */
    public ServletContext getServletContext()
    {
        return servletConfig.getServletContext();
    }

    /**
     * Returns the servlet request object.
     */
    public HttpServletRequest getServletRequest()
    {
        return servletRequest;
    }

    /**
     * Returns the servlet response object.
     */
    public HttpServletResponse getServletResponse()
    {
        return servletResponse;
    }

    /**
     * Returns the cookie object associated with the key supplied, or null if key is not found in request.
     */
    public Cookie getCookie(String key)
    {
        if (cookieMap == null)
        {
            cookieMap                  = new HashMap<String, Cookie>();
            Cookie[] cookies           = getServletRequest().getCookies();

            if (cookies != null)
            {
                for (int i = 0; i < cookies.length; i++)
                {
                    cookieMap.put(cookies[i].getName(), cookies[i]);
                }
            }
        }

        return (Cookie)cookieMap.get(key);
    }

    /**
     * Writes the supplied message to the application log file.
     */
    public void log(String message)
    {
        getServletContext().log(message);
    }

    /**
     * Writes the message and stack trace of the supplied throwable object to the application log file.
     */
    public void log(String message, Throwable t)
    {
        getServletContext().log(message, t);
    }

    /** Returns the HTTP method (for example GET or POST) used to make the request */
    public String getHttpMethod()
    {
        return getServletRequest().getMethod();
    }

    /**
     * Returns an array of path arguments.
     */
    public String[] getPathArguments()
    {
        String pathInfo = getServletRequest().getPathInfo();

        if (pathInfo == null)
        {
            return new String[0];
        }
        else if (pathInfo.startsWith("/")) // Kill leading /
        {
            pathInfo = pathInfo.substring(1);
        }

        return pathInfo.split("/");
    }

    /**
     * Convenience method for determining if the current user has permission to proceed.
     */
    public boolean hasPermission(Set<String> roles)
    {
        boolean hasPermission = true;

        if ((roles != null) && !roles.isEmpty())
        {
            if ((getRemoteUserInformation() != null) || (getRemoteUser() != null))
            {

                Iterator<String> it = roles.iterator();

                while (it.hasNext())
                {
                    if (isUserInRole(it.next()))
                    {
                        return true;
                    }
                }
            }

            hasPermission = false;
        }

        return hasPermission;
    }

    /**
     * Returns the remote user of the servletRequest used to create ServerInterface.
     * If not set in the servletRequest, then obtains the object specified by "ejwRemoteUser" in the
     * servletRequest's session. If not found in session, then returns <b>null</b>.
     */
    public String getRemoteUser()
    {
        String remoteUser = servletRequest.getRemoteUser();

        if (remoteUser != null)
        {
            return remoteUser;
        }

        return getSessionAttribute("ejwRemoteUser");
    }

    /**
     * @see #setRemoteUserInformation(String, String, String, String, Map)
     */
    public void setRemoteUserInformation(String userId, Map<String, ? extends Object> roles)
    {
        setRemoteUserInformation(userId, null, null, null, roles);
    }

    /**
     * Sets the supplied user id, salutation, first name, last name and roles
     * for the servlet request.
     */
    public void setRemoteUserInformation(String userId, String salutation, String firstName, String lastName, Map<String, ? extends Object> roles)
    {
        RemoteUser.setRemoteUser(servletRequest, new RemoteUser(userId, salutation, firstName, lastName, roles));
    }

    /**
     * Invalidates the HttpSession and clears all set user information.
     */
    public void invalidateRemoteUser()
    {
        servletRequest.getSession().invalidate();
    }

    /**
     * Returns the object specified by "ejwRemoteUserInformation" in the
     * servletRequest's session. If not found in session, then returns <b>null</b>.
     */
    public RemoteUser getRemoteUserInformation()
    {
        return getSessionAttribute("ejwRemoteUserInformation");
    }

    /**
     * Queries the stored remote user information object for the user role. If there is no stored object
     * or it has no roles, then queries the servlet request.
     */
    public boolean isUserInRole(String role)
    {
        RemoteUser remoteUser = getRemoteUserInformation();

        if ((remoteUser != null) && (remoteUser.getRoleMap() != null))
        {
            return remoteUser.getRoleMap().containsKey(role);
        }

        return servletRequest.isUserInRole(role);
    }

    /**
     * Returns the request object's parameter associated with the supplied parameter name, or <b>null</b> if parameter is not found.
     * A zero-length parameter value is returned as is.
     *
     * @param parameter Name of parameter to obtain.
     * @return Parameter value or null if undefined.
     */
    public String getParameter(String parameter)
    {
        return getParameter(parameter, null, false);
    }

    /**
     * Returns the request object's parameter associated with the supplied parameter name, defaultValue supplied if parameter is not found.
     * If parameter exists but is a zero-length string, then the defaultValue is returned.
     *
     * @param parameter Name of parameter to obtain.
     * @param defaultValue Default to return if parameter not found.
     * @return Parameter value or defaultValue if undefined.
     */
    public String getParameter(String parameter, String defaultValue)
    {
        return getParameter(parameter, defaultValue, true);
    }

    /**
     * Returns the request object's parameter associated with the supplied parameter name, <b>null</b> if parameter is not found.
     *
     * @param parameter Name of parameter to obtain.
     * @param emptyToNull True to return null if a parameter is located with a zero-length string.
     * @return Parameter value or null if undefined.
     */
    public String getParameter(String parameter, boolean emptyToNull)
    {
        return getParameter(parameter, null, emptyToNull);
    }

    /**
     * Returns the request object's parameter associated with the supplied parameter name
     *
     * @param parameter Name of parameter to obtain.
     * @param defaultValue Default to return if parameter not found.
     * @param emptyToNull True to treat a parameter located with a zero-length string as not found, in which case
     *                    defaultValue, or null if defaultValue is null, is returned.
     * @return Parameter value or defaultValue if undefined.
     */
    public String getParameter(String parameter, String defaultValue, boolean emptyToNull)
    {
        String value = null;

        if (isMultipartFormData())
        {
            value = getMultipartFormParameter(parameter);
        }

        if (value == null)
        {
            value = servletRequest.getParameter(parameter);
        }

        if ((value != null) && ((value.length() != 0) || !emptyToNull))
        {
            return value;
        }
        else if (defaultValue != null)
        {
            return defaultValue;
        }

        return null;
    }

    /**
     * Returns a list containing all parameter names in the request.
     */
    public List<String> getParameterNames()
    {
        List<String>  nameList = new ArrayList<String>();

        if (isMultipartFormData() && (multipartFormDataMap != null))
        {
            nameList.addAll(multipartFormDataMap.keySet());
        }

        Enumeration<String> e = servletRequest.getParameterNames();

        while (e.hasMoreElements())
        {
            nameList.add(e.nextElement());
        }

        return nameList;
    }

    /**
     * Returns the request object's parameter array associated with the supplied parameter name, or <b>null</b> if parameter is not found.
     * An empty array, or an array holding only a null or zero-length string, is treated as not found.
     *
     * @param parameter Name of parameter to obtain.
     * @return Parameter value array or null if undefined.
     */
    public String[] getParameters(String parameter)
    {
        return getParameters(parameter, null, true);
    }

    /**
     * Returns the request object's parameter array associated with the supplied parameter name, or an array holding
     * only the non-null defaultValue if parameter is not found.
     * An empty array, or an array holding only a null or zero-length string, is treated as not found.
     *
     * @param parameter Name of parameter to obtain.
     * @param defaultValue Default to return if parameter not found.
     * @return Parameter value array or defaultValue if undefined.
     */
    public String[] getParameters(String parameter, String defaultValue)
    {
        return getParameters(parameter, defaultValue, true);
    }

    /**
     * Returns the request object's parameter array associated with the supplied parameter name or null if parameter is not found.
     *
     * @param parameter Name of parameter to obtain.
     * @param emptyToNull True to return null if the parameter values are an empty array or an array
     *                    of length 1 with the only element being null or a zero-length string.
     * @return Parameter value array or null if undefined.
     */
    public String[] getParameters(String parameter, boolean emptyToNull)
    {
        return getParameters(parameter, null, emptyToNull);
    }

    /**
     * Returns the request object's parameter array associated with the supplied parameter name or defaultValue if parameter is not found.
     *
     * @param parameter Name of parameter to obtain.
     * @param defaultValue Default to return if parameter not found.
     * @param emptyToNull True to treat the parameter values as not found if they are an empty array or an array
     *                    of length 1 with the only element being null or a zero-length string.
     * @return Parameter value array or an array holding defaultValue if undefined.
     */
    public String[] getParameters(String parameter, String defaultValue, boolean emptyToNull)
    {
        String[] values = null;

        if (isMultipartFormData() && (getMultipartFormData(parameter) != null))
        {
            // every value posted under the name, as the servlet request gives them
            List<String> list = new ArrayList<String>();

            for (MultipartFormData formData : multipartFormDataList)
            {
                if (formData.getFieldName().equals(parameter))
                {
                    list.add(formData.isFormField() ? formData.getString() : formData.getName());
                }
            }

            values = list.toArray(new String[list.size()]);
        }
        else if (servletRequest != null)
        {
            values = servletRequest.getParameterValues(parameter);
        }

        if ((values != null)
            && (
                   (
                       (values.length != 0)
                       && ((values.length != 1) || ((values[0] != null) && (values[0].length() != 0)))
                   )
                   || !emptyToNull
               )
           )
        {
            return values;
        }
        else if (defaultValue != null)
        {
            return new String[] {defaultValue};
        }

        return null;
    }

    /**
     * Obtains an object from the servlet request.
     * @see #getAttribute(String, Object)
     */
    public <T> T getViewObject(String objectName)
    {
        return (T)getAttribute(objectName);
    }

    /**
     * Stores an object in the servlet request object.
     * @see #setAttribute(String, Object)
     */
    public <T> void addViewObject(String objectName, T object)
    {
        setAttribute(objectName, object);
    }

    /**
     * Stores an object in the session and allows it to be overwritten.
     */
    @Deprecated
    public <T> void addFormObject(String objectName, T object)
    {
        addFormObject(objectName, object, true);
    }

    /**
     * Stores an object in the session and allows the user to specify if it can be overwritten.
     * @param overwrite _true_ to overwrite the existing object if it exists.
     */
    @Deprecated
    public <T> void addFormObject(String objectName, T object, boolean overwrite)
    {
        FormData formData = getSessionAttribute("ejwForm");

        if (formData == null)
        {
            setSessionAttribute("ejwForm", formData = new FormData());
        }

        if (overwrite || (formData.getFormObject(objectName) == null))
        {
            formData.put(objectName, object);
        }
    }

    /**
     * Removes an object from the session.
     */
    @Deprecated
    public void removeFormObject(String objectName)
    {
        FormData formData = getSessionAttribute("ejwForm");

        if (formData != null)
        {
            formData.remove(objectName);
        }
    }

    /**
     * Gets an object from the session.
     */
    @Deprecated
    public <T> T getFormObject(String objectName)
    {
        FormData formData = getSessionAttribute("ejwForm");

        if (formData != null)
        {
            return (T)formData.getFormObject(objectName);
        }

        return null;
    }

    void initFormData()
    {
        // Fill the session form object named by "ejwFormName" from the request parameters
        FormData formData = getSessionAttribute("ejwForm");

        if (formData != null)
        {
            String formName = getParameter("ejwFormName", true);

            if (formName != null)
            {
                Object object = formData.getFormObject(formName);

                if (object != null)
                {
                    try
                    {
                        fillObject(object, null, true);
                    }
                    catch (WebAppException ex)
                    {
                        log("Could not fill form object " + formName, ex);
                    }
                }
            }
        }
    }

    static class FormData extends HashMap implements Serializable
    {
        public Object getFormObject(String key)
        {
            return super.get(key);
        }

        /**
         * Looks up the key as a property (getter) of the stored form objects.
         */
        @Override
        public Object get(Object key)
        {
            String keyStr = (String)key;
            Object value  = null;

            for (Iterator it = values().iterator();(value == null) && it.hasNext();)
            {
                Object obj = it.next();

                try
                {
                    value = obj.getClass().getDeclaredMethod("get" + Character.toUpperCase(keyStr.charAt(0)) + keyStr.substring(1)).invoke(obj);
                }
                catch (Exception ex) {}
            }

            return value;
        }
    }

    /**
     * Obtains an object from the servlet request.
     * @see #getAttribute(String, Object)
     */
    public <T> T getAttribute(String objectName)
    {
        if (servletRequest != null)
        {
            return (T)servletRequest.getAttribute(objectName);
        }

        return null;
    }

    /**
     * Obtains an object from the servlet request and returns it when it is non null.
     * When the object is not found in the servlet request then <tt>defaultValue</tt> is returned.
     * @see #getAttribute(String)
     */
    public <T> T getAttribute(String objectName, T defaultValue)
    {
        T obj = null;

        if (servletRequest != null)
        {
            obj = (T)servletRequest.getAttribute(objectName);
        }

        if (obj != null)
        {
            return obj;
        }

        return defaultValue;
    }

    /**
     * Stores an object in the servlet request object.
     * @see #addViewObject(String, Object)
     */
    public <T> void setAttribute(String objectName, T object)
    {
        if (servletRequest != null)
        {
            servletRequest.setAttribute(objectName, object);
        }
    }

    /**
     * Removes an object from the servlet request.
     */
    public void removeAttribute(String objectName)
    {
        if (servletRequest != null)
        {
            servletRequest.removeAttribute(objectName);
        }
    }

    /**
     * Obtains an object from the session.
     */
    public <T> T getSessionAttribute(String objectName)
    {
        if (servletRequest != null)
        {
            return (T)servletRequest.getSession().getAttribute(objectName);
        }

        return null;
    }

    /**
     * Obtains an object from the session and returns it when it is non null.
     * When the object does not exist in the session then <tt>defaultValue</tt> is returned.
     * @see #getSessionAttribute(String)
     */
    public <T> T getSessionAttribute(String objectName, T defaultValue)
    {
        T obj = null;

        if (servletRequest != null)
        {
            obj = (T)servletRequest.getSession().getAttribute(objectName);
        }

        if (obj != null)
        {
            return obj;
        }

        return defaultValue;
    }

    /**
     * Stores an object in the session.
     */
    public void setSessionAttribute(String objectName, Object object)
    {
        if (servletRequest != null)
        {
            servletRequest.getSession().setAttribute(objectName, object);
        }
    }

    /**
     * Removes an object from the session.
     */
    public void removeSessionAttribute(String objectName)
    {
        if (servletRequest != null)
        {
            servletRequest.getSession().removeAttribute(objectName);
        }
    }

    /**
     * Gets the exception associated with the erroring request.
     */
    public Exception getException()
    {
        return getAttribute("ejwException");
    }

    /**
     * Sets the exception associated with the current request.
     */
    public void setException(Exception exception)
    {
        setAttribute("ejwException", exception);
    }

    /**
     * Gets an application message previously set by using setApplicationMessage(String applicationMessage),
     * or an empty string if none was set.
     */
    public String getApplicationMessage()
    {
        String str = getAttribute("ejwApplicationMessage");

        return (str != null) ? str
                             : "";
    }

    /**
     * Sets an application message (display immediately to view, such as ...success, failure, etc...).
     */
    public void setApplicationMessage(String applicationMessage)
    {
        setAttribute("ejwApplicationMessage", applicationMessage);
    }

    /**
     * Obtains a collection of application messages.
     * @return a collection of application messages or null if no messages have been set via addToApplicationMessages(String message).
     * @see #addToApplicationMessages(String message)
     */
    public List<String> getApplicationMessages()
    {
        return getAttribute("ejwApplicationMessages");
    }

    /**
     * Adds a message to a collection for application messages. Useful for when an application needs to display multiple success
     * messages.
     */
    public void addToApplicationMessages(String applicationMessage)
    {
        List<String> list = getApplicationMessages();

        if (list == null)
        {
            setAttribute("ejwApplicationMessages", list = new ArrayList<String>());
        }

        list.add(applicationMessage);
    }

    /**
     * Resolves the ${...} references in the url of the supplied UrlData, either from the request
     * or from other UrlData entries.
     */
    String resolveReferences(UrlData urlData) throws WebAppException
    {
        if (urlData != null)
        {
            String url = urlData.getUrl();
            int start = 0;

            while ((start = url.indexOf("${", start)) != -1)
            {
                if (url.indexOf('}', start) == -1)
                {
                    throw new WebAppException("URL syntax error: URL id=" + urlData.getId() + ", url=" + url);
                }

                String reference = url.substring(start + 2, url.indexOf("}", start));
                String resolvedReference;

                if (reference.equalsIgnoreCase("contextPath"))
                {
                    resolvedReference = servletRequest.getContextPath();
                }
                else if (reference.equalsIgnoreCase("pathInfo"))
                {
                    resolvedReference = servletRequest.getPathInfo();
                }
                else if (reference.equalsIgnoreCase("queryString"))
                {
                    resolvedReference = servletRequest.getQueryString();
                }
                else if (reference.equalsIgnoreCase("servletPath"))
                {
                    resolvedReference = servletRequest.getServletPath();
                }
                else if (reference.equalsIgnoreCase("scheme"))
                {
                    resolvedReference = servletRequest.getScheme();
                }
                else if (reference.equalsIgnoreCase("requestURI"))
                {
                    resolvedReference = servletRequest.getRequestURI();
                }
                else if (reference.equalsIgnoreCase("serverName"))
                {
                    resolvedReference = servletRequest.getServerName();
                }
                else if (reference.equalsIgnoreCase("serverPort"))
                {
                    resolvedReference = "" + servletRequest.getServerPort();
                }
                else
                {
                    resolvedReference = resolveReferences(dataManager.getUrlData(reference));
                }

                if (resolvedReference == null)
                {
                    resolvedReference = "";
                }

                // the resolved text is not scanned again
                url = url.substring(0, start) + resolvedReference + url.substring(url.indexOf("}", start) + 1);
                start += resolvedReference.length();
            }

            return url;
        }

        return null;
    }

    /**
     * Returns the absolute url made relative to this context.
     * @param contextRelativeUri This relative url is made into a fully qualified reference beginning with the protocol,
     * used to access the current page, for example HTTPS.
     */
    public String getAbsoluteUrl(String contextRelativeUri) throws WebAppException
    {
        return getBuiltUrl(new UrlData("absoluteUrl", contextRelativeUri), true, urlRewriting);
    }

    /**
     * Builds the url of the supplied UrlData. When fullUrl is set and the url has no scheme, the protocol,
     * server name, port, context path and servlet path are prepended as needed.
     */
    String getBuiltUrl(UrlData urlData, boolean fullUrl, boolean rewrite) throws WebAppException
    {
        // Set outgoing scheme to either protocol specified on url or protocol specified on request

        String requestProtocol = getServletRequest().getScheme();
        String protocol        = (urlData.getProtocol() != null) ? urlData.getProtocol()
                                                                 : requestProtocol;
        String forwardUrl      = resolveReferences(urlData);
        String returnUrl       = "";

        try
        {
            URI uri = new URI(forwardUrl);

            if (fullUrl && (forwardUrl != null) && (protocol != null) && (uri.getScheme() == null))
            {
                returnUrl = protocol + "://" + ((useDomainName == null) ? getServletRequest().getServerName() : useDomainName);

                int port = getServletRequest().getServerPort();

                if ((port != 80) && (port != 443))
                {
                    returnUrl = returnUrl + ":" + port;
                }

                if (
                    (getServletRequest().getContextPath() != null)
                    && !uri.getPath().startsWith(getServletRequest().getContextPath())
                )
                {
                    returnUrl = returnUrl + getServletRequest().getContextPath();
                }

                if (
                    (getServletRequest().getPathInfo() != null)
                    && !uri.getPath().contains(getServletRequest().getPathInfo())
                )
                {
                    returnUrl = returnUrl + getServletRequest().getServletPath();
                }

                if (!forwardUrl.startsWith("/"))
                {
                    returnUrl = returnUrl + "/";
                }
            }
        }
        catch (Exception e)
        {
            throw new WebAppException(e);
        }

        returnUrl = returnUrl + forwardUrl;

        if (rewrite && urlData.isRewrite())
        {
            if (urlData.isRedirect())
            {
                returnUrl = getServletResponse().encodeRedirectURL(returnUrl);
            }
            else
            {
                returnUrl = getServletResponse().encodeURL(returnUrl);
            }
        }

        return returnUrl;
    }

    /**
     * Returns the url associated with the id key followed by the queryString of the current request.
     * Equivalent to getUrlWithQueryString(key, false, false).
     */
    public String getUrlWithQueryString(String key)
    {
        return getUrlWithQueryString(key, false, false);
    }

    /**
     * Returns the url associated with the id key followed by the queryString of the current request.
     *
     * @param fullUrl True to get the url prepended with the protocol and server name.
     * @param rewrite True to rewrite the url as specified by the rewrite attribute on the key.
     **/
    public String getUrlWithQueryString(String key, boolean fullUrl, boolean rewrite)
    {
        String queryString = getServletRequest().getQueryString();

        return getUrl(key, fullUrl, rewrite) + ((queryString == null) ? "" : ("?" + queryString));
    }

    /**
     * Returns the url associated with the supplied id key. This method returns an unencoded url, if
     * the url should be encoded, use HttpServletResponse.encodeURL(url), if the url contains
     * an absolute reference the HttpServletResponse.encodeRedirectURL(url); however should only
     * be used when sending an external redirect request.<br><br>
     * This method is equivalent to getUrl(key, false, false).
     */
    public String getUrl(String key)
    {
        return getUrl(key, false, false);
    }

    /**
     * Returns the url associated with the supplied id key.
     *
     * @param fullUrl True to get the url prepended with the protocol and server name.
     * @param rewrite True to rewrite the url as specified by the rewrite attribute on the key.
     * @see #getUrl(String)
     */
    public String getUrl(String key, boolean fullUrl, boolean rewrite)
    {
        return (String)urlDataWrapper.get(key, fullUrl, rewrite);
    }

    /**
     * Return Message associated with the supplied key.
     **/
    public String getMessage(String key)
    {
        return dataManager.getMessage(key);
    }

    /**
     * Obtains the UrlDataWrapper.
     */
    UrlDataWrapper getUrlDataWrapper()
    {
        return urlDataWrapper;
    }

    /**
     * Read-only wrapper of the urlDataMap in DataManager whose get(key) returns the built url,
     * so urls may be looked up by key (for example from jsp's).
     */
    class UrlDataWrapper implements Map
    {
        public void clear() {}

        public boolean containsKey(Object obj)
        {
            return dataManager.getUrlDataMap().containsKey(obj);
        }

        public boolean containsValue(Object obj)
        {
            return dataManager.getUrlDataMap().containsValue(obj);
        }

        public Set entrySet()
        {
            return dataManager.getUrlDataMap().entrySet();
        }

        public boolean isEmpty()
        {
            return dataManager.getUrlDataMap().isEmpty();
        }

        public Set keySet()
        {
            return dataManager.getUrlDataMap().keySet();
        }

        public Object put(Object obj, Object obj1)
        {
            return null;
        }

        public void putAll(Map map) {}

        public Object remove(Object obj)
        {
            return null;
        }

        public int size()
        {
            return dataManager.getUrlDataMap().size();
        }

        public Collection values()
        {
            return dataManager.getUrlDataMap().values();
        }

        /**
         * Obtains the full url built for key (Object), rewritten as configured.
         */
        public Object get(Object obj)
        {
            return get(obj, true, urlRewriting);
        }

        /**
         * Obtains the url built for key (Object). If there is no UrlData object for key,
         * the key itself is used as url.
         */
        public Object get(Object obj, boolean fullUrl, boolean rewrite)
        {
            UrlData urlData = dataManager.getUrlData((String)obj);

            if (urlData == null)
            {
                // If urlData key is not in UrlDataMap, then create new one with obj set as urlData url

                urlData = new UrlData("UrlDataWrapper", (String)obj);
            }

            try
            {
                return getBuiltUrl(urlData, fullUrl, rewrite);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the MultipartFormData object specified by parameter name. If parameter name is not in posted
     * multipart form data, then null is returned.
     *
     * @param parameter Parameter name.
     */
    public MultipartFormData getMultipartFormData(String parameter)
    {
        if (multipartFormDataMap == null)
        {
            loadMultipartFormData();
        }

        if (multipartFormDataMap == null)
        {
            return null;
        }

        return (MultipartFormData)multipartFormDataMap.get(parameter);
    }

    /**
     * Returns the multipart form parameter value string or file name if parameter name is found, and null if not found.
     *
     * @param parameter Name of parameter to retrieve.
     */
    public String getMultipartFormParameter(String parameter)
    {
        MultipartFormData formData = getMultipartFormData(parameter);

        if (formData != null)
        {
            if (formData.isFormField())
            {
                return formData.getString();
            }
            else if (formData.getName() != null)
            {
                return formData.getName();
            }
        }

        return null;
    }

    /**
     * Returns true if multipart form data has been loaded or the <b>request</b> has a <b>content type</b>
     * of "multipart/*", meaning that the request is posted as a multi-part request.
     */
    public boolean isMultipartFormData()
    {
        String contentType = getServletRequest().getContentType();

        return (multipartFormDataMap != null)
               || ((contentType != null) && contentType.toLowerCase()
                                                       .startsWith("multipart"));
    }

    /**
     * Loads MultipartFormData into this' MultipartFormDataMap which can be accessed using the getMultipartFormData() method.
     * Items are stored on disk in /WEB-INF/secure_uploads. An exception is logged if the data is in the wrong format.
     */
    public void loadMultipartFormData()
    {
        loadMultipartFormData(0, new File(getServletContext().getRealPath("/WEB-INF/secure_uploads")));
    }

    /**
     * Loads MultipartFormData into this' MultipartFormDataMap which can be accessed using the getMultipartFormData() method.
     * sizeThreshold is in bytes, if size is smaller, store in memory. An exception is logged if
     * the data is in the wrong format.
     *
     * @param sizeThreshold Size needed for disk storage.
     * @param tempRepository Disk repository to use to store file if written to disk.
     *
     * @see org.apache.commons.fileupload.disk.DiskFileItemFactory
     */
    public void loadMultipartFormData(int sizeThreshold, File tempRepository)
    {
        if (!tempRepository.exists())
        {
            tempRepository.mkdirs();
        }

        try
        {
            ServletFileUpload  fileUpload  = new ServletFileUpload(new DiskFileItemFactory(sizeThreshold, tempRepository));
            List               fileList    = fileUpload.parseRequest(getServletRequest());
            Iterator           i           = fileList.iterator();
            multipartFormDataMap = new HashMap<String, MultipartFormData>();
            multipartFormDataList = new ArrayList<MultipartFormData>();

            while (i.hasNext())
            {
                MultipartFormData formData = new MultipartFormData((DiskFileItem)i.next());

                multipartFormDataList.add(formData);

                // the first of several values under one name, as the servlet request gives it
                if (!multipartFormDataMap.containsKey(formData.getFieldName()))
                {
                    multipartFormDataMap.put(formData.getFieldName(), formData);
                }
            }
        }
        catch (Exception e)
        {
            log("Could not parse multi part form data");
            log(e.toString(), e);
        }
    }

    /**
     * EJW wrapper to provide convenience methods for MultipartFormData
     */
    public static class MultipartFormData
    {
        DiskFileItem fileItem;

        MultipartFormData(DiskFileItem fileItem)
        {
            this.fileItem = fileItem;
        }

        /** Returns the character set for a form field. */
        public String getCharSet()
        {
            return fileItem.getCharSet();
        }

        /** Removes the item's content from temporary storage. */
        public void delete()
        {
            fileItem.delete();
        }

        /**
         * Gets the content type passed by the browser or null if not defined.
         */
        public String getContentType()
        {
            return fileItem.getContentType();
        }

        /**
         * Gets the field name.
         */
        public String getFieldName()
        {
            return fileItem.getFieldName();
        }

        /**
         * Returns the contents of the file as an array of bytes. If the contents of the file were
         * not yet cached in memory, they will be loaded from the disk storage and cached.
         * @return The contents of the file as an array of bytes or null if the data cannot be loaded.
         */
        public byte[] getBytes()
        {
            return fileItem.get();
        }

        /**
         * Returns the name of the file.
         * @return The name of the file or null if not defined.
         */
        public String getName()
        {
            return fileItem.getName();
        }

        /**
         * Returns the size of the file item.
         */
        public long getSize()
        {
            return fileItem.getSize();
        }

        /**
         * Returns an InputStream that can be used to retrieve the contents of the file.
         */
        public InputStream getInputStream() throws WebAppException
        {
            try
            {
                return fileItem.getInputStream();
            }
            catch (Exception e)
            {
                throw new WebAppException(e);
            }
        }

        /**
         * Returns the contents of the file as a String, using the default character encoding.
         */
        public String getString()
        {
            return fileItem.getString();
        }

        /**
         * Returns the contents of the file as a String, using the specified encoding.
         * @param encodingType The character encoding to use.
         */
        public String getString(String encodingType) throws WebAppException
        {
            try
            {
                return fileItem.getString(encodingType);
            }
            catch (Exception e)
            {
                throw new WebAppException(e);
            }
        }

        /**
         * Returns whether or not a field is a simple form field.
         */
        public boolean isFormField()
        {
            return fileItem.isFormField();
        }

        /**
         * Returns whether or not the field is in memory.
         */
        public boolean isInMemory()
        {
            return fileItem.isInMemory();
        }

        /** Provides a reference to the temporary file location. */
        public File getStoredLocation()
        {
            return fileItem.getStoreLocation();
        }

        /**
         * Writes the uploaded item to the location specified.
         * @param file The path of the file to write to.
         */
        public void write(String file) throws WebAppException
        {
            try
            {
                write(new File(file));
            }
            catch (Exception e)
            {
                throw new WebAppException(e);
            }
        }

        /**
         * Writes the uploaded item to the location specified.
         * @param file The file to write to.
         */
        public void write(File file) throws WebAppException
        {
            try
            {
                fileItem.write(file);
            }
            catch (Exception e)
            {
                throw new WebAppException(e);
            }
        }
    }
}
