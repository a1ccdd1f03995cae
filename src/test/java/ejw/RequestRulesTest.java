/*
 * Tests of the request rules in the example app's configuration: parameter validation, the
 * convention handler, roles, secure requests, RESTful dispatch, form filling, URL building and
 * uploads. Each test starts without a session cookie, so the logins in the role test hold only
 * within that test.
 */
package ejw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RequestRulesTest extends ExampleWebAppTest {

    private static void assertContains(String body, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + body, body.contains(text));
        }
    }

    @Test
    public void badParametersEndAtValidationErrorWithEachMessage() throws Exception {
        String body = post("/app/register", "name=&age=abc&email=ann").body;
        // A single parameter can collect several messages, joined by "<br>" and a newline: the
        // non-numeric age gets both the range message and the number-format message.
        assertContains(body, "<h1>Register</h1>", "Name is required", "Age must be 1 to 120<br>\ninvalid number format", "Email must be valid");
        assertContains(post("/app/register", "name=Ann&age=30&email=ann@example.com").body, "<h1>Registered</h1>");
    }

    @Test
    public void conventionHandlerValidatesTheParametersPresent() throws Exception {
        // Only parameters present are validated, so the absent name raises no message. Age 121 is
        // out of range, and code points at a validation whose type is unknown.
        String body = get("/app/hello/check?age=121&code=7").body;
        assertContains(body, "invalid: Age must be 1 to 120", "Code can't be checked<br>\nUnknown validation type");
        assertFalse(body, body.contains("Name is required"));
        // Age 120 passes, so the range's upper bound is inclusive.
        assertEquals("valid", get("/app/hello/check?age=120&email=ann@example.com").body);
    }

    @Test
    public void rolesNeedLoginThenPermission() throws Exception {
        // With no login, the members page goes to the login page and the admin page to Home, both
        // with the login message.
        assertContains(get("/app/members").body, "<h1>Login</h1>", "Please log in");
        assertContains(get("/app/admin").body, "<h1>Home</h1>", "Please log in");
        get("/app/account/login?user=bo&role=member");
        // A member login is enough for the members page but gets the permission message on the
        // admin page; logging in again as admin replaces the role.
        assertContains(get("/app/admin").body, "<h1>Home</h1>", "Only admins may see this");
        assertContains(get("/app/members").body, "<h1>Hello member</h1>");
        get("/app/account/login?user=ann&role=admin");
        assertContains(get("/app/admin").body, "<h1>Hello admin</h1>");
        get("/app/account/logout");
        assertContains(get("/app/members").body, "<h1>Login</h1>");
    }

    @Test
    public void secureRequestOverHttpEndsAtNotSecureErrorElseErrorPage() throws Exception {
        // Jetty serves plain HTTP here, so both secure requests fail. The account request ends at
        // Home, and the bank request falls back to the generic error page.
        assertContains(get("/app/account").body, "<h1>Home</h1>", "Use https for this page");
        assertContains(get("/app/bank").body, "<h1>Error</h1>", "Use https for this page");
    }

    @Test
    public void restfulHandlerIsCalledByHttpMethod() throws Exception {
        for (String method : new String[] {"GET", "PUT", "POST", "DELETE", "OPTIONS"}) {
            assertEquals(method + " items/4", send(method, "/app/items/4", null, null).body);
        }
        // A HEAD reply has no body, so the handler's method is checked through the X-Method
        // header.
        assertEquals("HEAD", send("HEAD", "/app/items/4", null, null).connection.getHeaderField("X-Method"));
        Reply reply = get("/app/items/broken");
        assertEquals(500, reply.status);
        assertContains(reply.body, "Item is broken");
        // An unauthorized status comes back for vault rather than a forward.
        assertEquals(401, get("/app/vault").status);
    }

    @Test
    public void fillObjectConvertsParametersAndGetParameterDefaults() throws Exception {
        // The expected body shows "on" becoming true, the repeated colors becoming a list, the
        // empty note becoming null, and the absent title taking the default "none".
        assertEquals("Ann 30 true [red, blue] title=none note=null", get("/app/forms/fill?name=Ann&age=30&member=on&colors=red&colors=blue&note=").body);
    }

    @Test
    public void formObjectIsRefilledByRequestNamingIt() throws Exception {
        assertEquals("Ann 30 true null", get("/app/forms/remember?name=Ann&age=30&member=on").body);
        // Without ejwFormName the stored form object comes back unchanged, ignoring name=Bob.
        assertEquals("Ann 30 true null", get("/app/forms/recall?name=Bob").body);
        // a field left out of the form (an unchecked box) is cleared
        assertEquals("Bob 31 false null", get("/app/forms/recall?ejwFormName=person&name=Bob&age=31").body);
    }

    @Test
    public void urlsAreBuiltWithDomainNameAndRewriting() throws Exception {
        // The first request has no session cookie yet, so the rewritten links carry
        // ";jsessionid=". The id cut from the third link is reused in the expected fourth link.
        String[] urls = get("/app/hello/links?x=1").body.split("\n");
        String session = urls[2].substring(urls[2].indexOf(';'));
        assertTrue(session, session.startsWith(";jsessionid="));
        String absolute = "http://localhost:" + port + "/app/index.jsp";
        assertArrayEquals(new String[] {"/form.jsp", "/form.jsp?x=1", "/form.jsp" + session, absolute + session, absolute}, urls);
        assertContains(get("/app/no/such/page").body, "Welcome to the ejw example", "<a href=\"http://localhost:" + port + "/form.jsp\">");
    }

    @Test
    public void uploadedFileIsReadAndStoredUnderWebInf() throws Exception {
        // A hand-built multipart body with CRLF line ends, boundary b0undary, two values for tag
        // and one text file.
        String body = "--b0undary\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nReport\r\n"
                + "--b0undary\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nred\r\n--b0undary\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nblue\r\n"
                + "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
                + "file content\r\n--b0undary--\r\n";
        String[] lines = send("POST", "/app/forms/upload", body, "multipart/form-data; boundary=b0undary").body.split("\n");
        assertArrayEquals(new String[] {"Report", "notes.txt", "12", "file content", "[red, blue]"}, new String[] {lines[0], lines[1], lines[2], lines[3], lines[5]});
        File stored = new File(lines[4]);
        // The upload is written under WEB-INF/secure_uploads in the web app source directory and
        // is left there after the test.
        assertEquals(new File("src/test/webapp/WEB-INF/secure_uploads").getAbsoluteFile(), stored.getParentFile());
        assertEquals("file content", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }
}
