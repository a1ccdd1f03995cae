/*
 * Maps each HTTP method that RestfulHandler dispatches onto one shared answer. It writes the
 * method name and the path arguments joined by "/", and returns NO_FORWARDING. An argument
 * "broken" makes it throw instead, for any method.
 */
package webapp;

import ejw.RestfulHandler;
import ejw.ServerInterface;

import java.util.Arrays;

/**
 * A RESTful handler: /app/items/ARGS answers each HTTP method with its name and the path arguments.
 */
public class Items extends RestfulHandler {

    @Override
    protected String get(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "GET", args);
    }

    @Override
    protected String put(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "PUT", args);
    }

    @Override
    protected String post(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "POST", args);
    }

    @Override
    protected String delete(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "DELETE", args);
    }

    @Override
    protected String head(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "HEAD", args);
    }

    @Override
    protected String options(ServerInterface serverInterface, String[] args) throws Exception {
        return answer(serverInterface, "OPTIONS", args);
    }

    private String answer(ServerInterface serverInterface, String method, String[] args) throws Exception {
        // Any argument equal to "broken" throws before anything is written, so the error handling
        // gets an untouched reply.
        if (Arrays.asList(args).contains("broken")) {
            throw new IllegalArgumentException("Item is broken");
        }
        // The header is readable even for HEAD, whose reply carries no body.
        serverInterface.getServletResponse().setHeader("X-Method", method);
        // E.g. GET on /app/items/a/b writes "GET a/b".
        serverInterface.getServletResponse().getWriter().print(method + " " + String.join("/", args));
        return NO_FORWARDING;
    }
}
