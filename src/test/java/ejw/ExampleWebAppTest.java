/*
 * Base for the integration tests. Once per test class, its @BeforeClass method starts Jetty on the
 * loopback address with the example web app at the root context and JSP support enabled. Before
 * each test it installs a fresh cookie store, so no session carries over between tests. send and
 * its get and post wrappers issue a request without following redirects, and return the status,
 * the body decoded as UTF-8, and the connection for header checks.
 */
package ejw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the example web app (src/test/webapp) in Jetty on a free localhost port, and sends it requests.
 */
public abstract class ExampleWebAppTest {
    static Server server;
    static WebAppContext webApp;
    static int port;

    @BeforeClass
    public static void startWebApp() throws Exception {
        server = new Server();
        // No port is set, so the connector binds an ephemeral port chosen by the system; it is
        // read back only after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        webApp = new WebAppContext("src/test/webapp", "/");
        // Parent-first loading makes the web app use the classes on the test classpath, meaning
        // the code under test.
        webApp.setParentLoaderPriority(true);
        // These three settings let Jasper run inside Jetty so the example's JSP pages compile and
        // render.
        webApp.setAttribute("org.eclipse.jetty.containerInitializers", Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
        server.setHandler(webApp);
        server.start();
        port = connector.getLocalPort();
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    @Before
    public void newSession() {
        // HttpURLConnection takes cookies from the default CookieHandler, so an empty
        // CookieManager starts each test without a session cookie.
        CookieHandler.setDefault(new CookieManager());
    }

    static class Reply {
        int status;
        String body;
        HttpURLConnection connection;
    }

    static Reply get(String path) throws Exception {
        return send("GET", path, null, null);
    }

    static Reply post(String path, String form) throws Exception {
        return send("POST", path, form, "application/x-www-form-urlencoded");
    }

    static Reply send(String method, String path, String body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        // Redirects are left unfollowed so a test sees the 3xx status and headers itself.
        connection.setInstanceFollowRedirects(false);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply reply = new Reply();
        reply.connection = connection;
        reply.status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for status 400 and above, so the error stream is read instead;
        // getErrorStream can return null when there is no body, hence the null check.
        try (InputStream in = (reply.status < 400) ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        reply.body = bytes.toString("UTF-8");
        return reply;
    }
}
