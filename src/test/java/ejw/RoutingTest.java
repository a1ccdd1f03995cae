/*
 * Drives the running example web app over HTTP through get from ExampleWebAppTest and checks how
 * it routes requests: by class and method convention, by configured request, by redirect, through
 * the error page and by forwarding unknown paths. The first test stops and restarts webApp and
 * reads the static Setup.state to see the init and destroy calls. The last test does not go
 * through the app; it builds XMLDataManager straight from a temporary file, once without and once
 * with DTD validation.
 */
package ejw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.SAXParseException;

import webapp.Setup;

public class RoutingTest extends ExampleWebAppTest {

    @Test
    public void initDestroyHandlerRunsAtStartAndStop() throws Exception {
        // The servlet name reported by the servlet config is "ejw", so init leaves "started ejw".
        assertEquals("started ejw", Setup.state);
        webApp.stop();
        assertEquals("stopped ejw", Setup.state);
        // Starting again leaves webApp running for the requests that follow.
        webApp.start();
        assertEquals("started ejw", Setup.state);
    }

    @Test
    public void conventionReachesClassAndMethodInEachForm() throws Exception {
        // /app/hello with no method part runs Hello.request; /greet runs validateGreet first,
        // which lets greet run when name is present and forwards itself when it is missing.
        assertTrue(get("/app/hello").body.contains("<h1>Hello</h1>"));
        assertTrue(get("/app/hello/greet?name=Ann").body.contains("<h1>Hello Ann</h1>"));
        assertTrue(get("/app/hello/greet").body.contains("<h1>Who is there?</h1>"));
        // plain and both write the body themselves and return NO_FORWARDING, so the whole body
        // equals the written text.
        assertEquals("plain text", get("/app/hello/plain").body);
        assertEquals("Hello Bo", get("/app/hello/both?name=Bo").body);
    }

    @Test
    public void configuredRequestsByIdRegExpAndDefault() throws Exception {
        String body = get("/app/welcome").body;
        assertTrue(body, body.contains("<h1>Welcome</h1>") && body.contains("Welcome to the ejw example"));
        assertTrue(get("/app/hi-there").body.contains("<h1>Hi</h1>"));
        // A path matched by neither an id nor a regular expression falls to the default request,
        // which shows the Home page.
        assertTrue(get("/app/no/such/page").body.contains("<h1>Home</h1>"));
    }

    @Test(timeout = 20000)
    public void redirectBuildsUrlFromReferencesAndProtocol() throws Exception {
        Reply reply = get("/app/leave");
        assertEquals(302, reply.status);
        // The Location combines protocol, host, the test port, the /app context and the target
        // page.
        assertEquals("http://localhost:" + port + "/app/index.jsp", reply.connection.getHeaderField("Location"));
        // The path info /back/page is carried into the target as the from parameter.
        assertEquals("http://localhost:" + port + "/app/index.jsp?from=/back/page", get("/app/back/page").connection.getHeaderField("Location"));
        // a reference in the path info is put in once, as it is; a redirect url can't hold its '{': 500
        reply = get("/app/back/%24%7BpathInfo%7D");
        assertEquals(500, reply.status);
        assertTrue(reply.body, reply.body.contains("/index.jsp?from=/back/${pathInfo}"));
    }

    @Test
    public void throwingHandlerEndsAtErrorPage() throws Exception {
        String body = get("/app/hello/fail").body;
        assertTrue(body, body.contains("<h1>Error</h1>") && body.contains("Hello failed"));
    }

    @Test
    public void unknownRequestIsForwardedToPathInfoOutsideWebInf() throws Exception {
        assertTrue(get("/app/index.jsp").body.contains("<h1>Home</h1>"));
        assertEquals(404, get("/app/WEB-INF/error.jsp").status);
        assertEquals(404, get("/app/META-INF/../WEB-INF/web.xml").status);
    }

    @Test
    public void configurationIsValidatedAgainstTheDtdWhenAsked() throws Exception {
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), "<!DOCTYPE config SYSTEM \"ejw-config.dtd\"><config><url id=\"home\"/></config>".getBytes("UTF-8"));
        // Without validation the url element lacking its url attribute still parses, giving one
        // entry; with validation the same file throws a SAXParseException naming url.
        assertEquals(1, new XMLDataManager(file.toURI().toURL(), file.getPath(), false).getUrlDataMap().size());
        try {
            new XMLDataManager(file.toURI().toURL(), file.getPath(), true);
            fail("a url without its url attribute passed");
        } catch (SAXParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("url"));
        }
    }
}
