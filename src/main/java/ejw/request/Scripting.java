/*
 * Runs a script file from the web application's resources for a request and returns the script's
 * result as the forward name. processRequest reads control parameters from the request and builds
 * the file path from them or from the request path info. It loads the script text, keeping it in a
 * class-wide map unless noCache is sent. It then hands the text to ScriptingManager with the other
 * request parameters. A script that cannot be located is answered with an HTTP error and
 * "noForwarding".
 */
package ejw.request;

import ejw.RequestHandler;
import ejw.ServerInterface;
import ejw.scripting.ScriptingException;
import ejw.scripting.ScriptingManager;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to process scripts with optional arguments.
 */
public class Scripting extends RequestHandler
    {
	private static Logger logger = LoggerFactory.getLogger(Scripting.class);

    /**
     * Shared by all requests and keyed by the resolved resource path; entries are never removed,
     * so an edited script is only reread when noCache is sent.
     */
    private static Map scriptMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Method processRequest.
	 * @param serverInterface
	 * @throws java.net.MalformedURLException
	 * @throws java.io.IOException
	 * @throws ScriptingException
	 */
	@Override
	public String processRequest(ServerInterface serverInterface)
			throws java.net.MalformedURLException, java.io.IOException,
			ScriptingException
		{
		String filename = null;
		String extension = null;
		String directory = null;
		String language = null;
		String classpath = null;
		String engine_class = null;
		String script = null;
		Map objects_map = new HashMap();
		boolean	no_cache = false;

		// Added before the loop, so a request parameter named "serverInterface" replaces it among
		// the script's objects.
		objects_map.put("serverInterface", serverInterface);

		for (java.util.Iterator it = serverInterface.getRequestParameterNames()
					.iterator(); it.hasNext();)
		    {
		    String name = (String) it.next();
			// Control names match case-insensitively and are not passed to the script; noCache
			// takes effect by presence alone, whatever its value.
			if (name.equalsIgnoreCase("scriptFileName"))
			    filename = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("scriptFileNameExtension"))
			    extension = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("scriptingDirectory"))
			    directory = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("scriptingLanguage"))
			    language = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("scriptingClasspath"))
			    classpath = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("scriptingEngineClass"))
			    engine_class = serverInterface.getRequestParameter(name);
			else if (name.equalsIgnoreCase("noCache"))
			    no_cache = true;
			else
				objects_map.put(name, serverInterface.getRequestParameter(name));
		    }
		if (filename == null)
		    {
		    // Path info serves as the file name only when scriptingDirectory is given; otherwise a
		    // missing scriptFileName is answered with 400.
		    if (directory != null &&
				    (filename = serverInterface.getServletRequest().getPathInfo()) != null)
				;
		    else
			    {
		    String error_msg = "scriptFileName must be defined";
			serverInterface.getServletResponse().sendError
					(HttpServletResponse.SC_BAD_REQUEST, error_msg);
            serverInterface.setApplicationMessage(error_msg);
            logger.error(error_msg);
            return "noForwarding";
			    }
		    }

		// Joins with exactly one slash when the name has a leading one; for example directory
		// "/scripts" with path info "/hello" gives "/scripts/hello", and extension "js" then gives
		// "/scripts/hello.js".
		if (directory != null)
			{
			if (filename.startsWith("/"))
				filename = directory + filename;
			else
				filename = directory + "/" + filename;
			}

		if (extension != null)
			{
			filename = filename + "." + extension;
			}

		// getResource returns null for a path that is not in the web application, and that case is
		// answered with 404.
		URL script_url = serverInterface.getServletContext().getResource(filename);
		if (script_url == null)
			{
			String error_msg = "scriptFileName '" + filename + "' - resource not found";
			serverInterface.getServletResponse().sendError
				(HttpServletResponse.SC_NOT_FOUND, error_msg);
            serverInterface.setApplicationMessage(error_msg);
            logger.error(error_msg);
            return "noForwarding";
			}

		// An explicit scriptingLanguage wins; if inference fails, language stays null and the
		// single-argument executeScript is used below.
		if (language == null)
			{
		    try
			    {
				language = ScriptingManager.getLanguage(filename);
		    	}
			catch (Exception exception)
				{
				// language stays unknown; the default engine is used
				}
			}
		if (no_cache)
		   script = loadFile(script_url).toString();
		else if ((script = (String) scriptMap.get(filename)) == null)
		    scriptMap.put(filename, script = loadFile(script_url).toString());
		String return_value = null;
		// The engine-specific overload needs all three of language, classpath and engine class;
		// any other mix falls back to the language-only or default call.
		if (language != null && classpath != null && engine_class != null)
			return_value = (String) ScriptingManager.executeScript
				(language, classpath, engine_class, script, objects_map);
		else if (language != null)
			return_value = (String) ScriptingManager.executeScript
				(language, script, objects_map);
		else
			return_value = (String) ScriptingManager.executeScript
				(script, objects_map);
        // The result is cast to String, so a script that yields anything other than a String or
        // null fails the cast.
        if (return_value != null) {
            return return_value;
        }
        else {
            return "noForwarding";
        }
		}
	/**
	 * Method loadFile.
	 * @param url
	 * @return StringBuffer
	 * @throws java.io.IOException
	 */
	
	static StringBuffer loadFile(URL url) throws IOException
	    {
	    StringBuffer string_buffer = new StringBuffer();
	    java.io.BufferedReader rd = new java.io.BufferedReader
				(new java.io.InputStreamReader(url.openStream()));
	    String line;
	    try
		{
	    // readLine drops line terminators and each line gets "\n", so CRLF files come out with
	    // "\n" endings and any non-empty text ends in a newline; bytes are decoded with the
	    // platform default charset.
	    while ((line = rd.readLine()) != null)
		string_buffer.append(line + "\n");
		}
	    finally
		{
		rd.close();
		}
	    return string_buffer;
	    }
			
	}
