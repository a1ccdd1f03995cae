/*
 * Runs script text through a BSF manager with caller-supplied objects bound as named beans. Each
 * static executeScript call builds a fresh ScriptingManager, declares every map entry under its
 * key, then evaluates the script and returns the result, so no bindings carry over between calls.
 * The five-argument form first registers an engine class for the language and can give scripts an
 * extra class loader built from a classpath string. Failures are rethrown wrapped in
 * ScriptingException.
 */
package ejw.scripting;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.bsf.BSFManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptingManager {

	private Logger logger = LoggerFactory.getLogger(ScriptingManager.class);

	private BSFManager manager;

	protected ScriptingManager() {
		manager = new BSFManager();
	}

	protected ScriptingManager(String language, String classpath, String engineClass) throws ScriptingException {
		logger.debug("language={}, class_path={}, engine_class={}", language, classpath, engineClass);
		// Registration goes through the static BSFManager registry, so it is done before this
		// instance is created.
		BSFManager.registerScriptingEngine(language, engineClass, null);
		manager = new BSFManager();
		if (classpath != null) {
			List urls = new ArrayList();
			// Semicolons and colons both separate entries, so "lib/a.jar;lib/b.jar" yields two
			// tokens, and relative entries are resolved against the working directory.
			StringTokenizer strtok = new StringTokenizer(classpath, ";:");
			while (strtok.hasMoreTokens()) {
				String path = strtok.nextToken();
				try {
					if (path.indexOf(':') == -1) {
						urls.add(new File(path).toURI().toURL());
					} else {
						urls.add(new URL(path));
					}
				} catch (Exception e) {
					throw new ScriptingException(e);
				}
			}
			URL[] url_arr = (URL[])urls.toArray(new URL[urls.size()]);
			// The loader is only replaced when a classpath is given; otherwise the manager keeps
			// its default one.
			manager.setClassLoader(new URLClassLoader(url_arr));
		}
	}

	protected void declareObject(String name, Object obj) throws ScriptingException {
		try {
			// The bean is declared with the runtime class of obj, so a null obj fails here and
			// surfaces as ScriptingException.
			manager.declareBean(name, obj, obj.getClass());
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	protected void undeclareObject(String name) throws ScriptingException {
		try {
			manager.undeclareBean(name);
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	protected Object execute(String language, String script) throws ScriptingException {
		try {
			// No source name is supplied and line and column are both 0, so the engine is given no
			// position for the script.
			return(manager.eval(language, null, 0, 0, script));
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	public static String getLanguage(String extension) throws ScriptingException {
		try {
			// The value is passed to BSF as a file name, and the language is looked up from its
			// extension.
			return BSFManager.getLangFromFilename(extension);
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	public static Object executeScript(String script, Map objectsToDeclare) throws ScriptingException {
		try {
			// The language defaults to javascript, so an engine for that name must already be
			// known to BSF.
			return executeScript("javascript", script, objectsToDeclare);
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	public static Object executeScript(String language, String script, Map objectsToDeclare) throws ScriptingException {
		try {
			ScriptingManager scriptor = new ScriptingManager();
			// A null map throws here and is rethrown as ScriptingException, and every key must be
			// a String or the cast fails.
			Iterator it = objectsToDeclare.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				scriptor.declareObject(key, objectsToDeclare.get(key));
			}
			return(scriptor.execute(language, script));
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}

	public static Object executeScript(String language, String classpath, String engineClass, String script, Map objectsToDeclare) throws ScriptingException {
		try {
			// Unlike the three-argument form, this one registers the engine and sets up the
			// classpath loader before declaring any objects.
			ScriptingManager scriptor = new ScriptingManager(language, classpath, engineClass);
			Iterator it = objectsToDeclare.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				scriptor.declareObject(key, objectsToDeclare.get(key));
			}
			return(scriptor.execute(language, script));
		} catch (Exception e) {
			throw new ScriptingException(e);
		}
	}
}
