/*
 * Checks script handling in the example app and through ScriptingManager directly. Over HTTP, a
 * script's result either names the forward or returns no forwarding, and /scripts answers 400 or
 * 404 for a missing name or file. The last test hands ScriptingManager a map whose entries the
 * scripts read as variables, in each of its call forms.
 */
package ejw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ejw.scripting.ScriptingException;
import ejw.scripting.ScriptingManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScriptingTest extends ExampleWebAppTest {

    @Test
    public void scriptResultIsTheForwardKeyOrNoForwarding() throws Exception {
        assertTrue(get("/app/script?name=Ann").body.contains("<h1>Hello Ann</h1>"));
        // /scripts/NAME runs the file /WEB-INF/scripts/NAME.js, the path shown in the 404 body
        // below.
        assertTrue(get("/scripts/hello?name=Bo").body.contains("<h1>Hi Bo</h1>"));
        // This script writes the reply itself, so the body is exactly its text.
        assertEquals("Hi from a script", get("/scripts/write").body);
    }

    @Test
    public void noScriptNameAnswers400AndMissingFile404() throws Exception {
        assertEquals(400, get("/scripts").status);
        Reply reply = get("/scripts/missing");
        assertEquals(404, reply.status);
        assertTrue(reply.body, reply.body.contains("/WEB-INF/scripts/missing.js"));
    }

    @Test
    public void scriptingManagerRunsScriptsWithObjectsAsVariables() throws Exception {
        Map<String, Object> objects = new HashMap<String, Object>();
        objects.put("greeting", "Hello");
        objects.put("name", "Ann");
        // Each map key becomes a script variable, so "greeting + ' ' + name" gives "Hello Ann".
        assertEquals("Hello Ann", ScriptingManager.executeScript("greeting + ' ' + name", objects));
        assertEquals("ANN", ScriptingManager.executeScript("javascript", "name.toUpperCase()", objects));
        // This form also names the language, a path and the engine class, here the JavaScript
        // engine class of Apache BSF.
        assertEquals("Ann!", ScriptingManager.executeScript("rhinoscript", "target/classes", "org.apache.bsf.engines.javascript.JavaScriptEngine", "name + '!'", objects));
        assertEquals("javascript", ScriptingManager.getLanguage("x.js"));
        try {
            ScriptingManager.executeScript("nobody.greet()", objects);
            fail("a script error passed");
        } catch (ScriptingException e) {
            // A script that fails surfaces as ScriptingException, and its text names the unknown
            // variable.
            assertTrue(e.toString(), e.toString().contains("nobody"));
        }
    }
}
