/*
 * Example handler covering the handler method forms the framework calls: one ServerInterface
 * argument, the servlet request, the response, both together, or none. A handler returns a page to
 * forward to, SUCCESS to leave the choice to the configuration, or NO_FORWARDING after writing the
 * reply itself. validateGreet runs before greet and can end the request with its own page.
 */
package webapp;

import ejw.RequestHandler;
import ejw.ServerInterface;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reached by convention as /app/hello (its request method) and /app/hello/METHOD, and by configured requests.
 */
public class Hello extends RequestHandler {

    /**
     * Runs for /app/hello when no method name follows the class name.
     */
    public String request(ServerInterface serverInterface) {
        serverInterface.setAttribute("greeting", "Hello");
        return "/hello.jsp";
    }

    // called before greet
    public String validateGreet(HttpServletRequest request) {
        if (request.getParameter("name") == null) {
            request.setAttribute("greeting", "Who is there?");
            return "/hello.jsp";
        }
        // SUCCESS lets greet run; returning a page instead ends the request there, as when name is
        // missing.
        return SUCCESS;
    }

    public String greet(HttpServletRequest request) {
        request.setAttribute("greeting", "Hello " + request.getParameter("name"));
        return "/hello.jsp";
    }

    public String plain(HttpServletResponse response) throws IOException {
        response.getWriter().print("plain text");
        return NO_FORWARDING;
    }

    public String both(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.getWriter().print("Hello " + request.getParameter("name"));
        return NO_FORWARDING;
    }

    public String fail() {
        // The exception's message reaches the error page, which the routing test looks for.
        throw new IllegalStateException("Hello failed");
    }

    // configured requests: the greeting is a parameter of the configuration
    public String welcome(ServerInterface serverInterface) {
        serverInterface.setAttribute("greeting", serverInterface.getRequestParameter("greeting"));
        // SUCCESS leaves the page to the configured request, which shows the Welcome page.
        return SUCCESS;
    }

    // the parameters present are checked against the validations named as they are
    public String check(ServerInterface serverInterface) throws IOException {
        boolean valid = serverInterface.validateParameters();
        // When validation fails, the application message holds the reason.
        serverInterface.getServletResponse().getWriter().print(valid ? "valid" : "invalid: " + serverInterface.getApplicationMessage());
        return NO_FORWARDING;
    }

    public String links(ServerInterface serverInterface) throws Exception {
        // Prints five URL forms, one per line, so a test can compare each in turn.
        serverInterface.getServletResponse().getWriter().print(serverInterface.getUrl("form") + "\n"
                + serverInterface.getUrlWithQueryString("form") + "\n"
                + serverInterface.getUrl("form", false, true) + "\n"
                + serverInterface.getAbsoluteUrl("/index.jsp") + "\n"
                + serverInterface.getUrl("away", true, true));
        return NO_FORWARDING;
    }
}
