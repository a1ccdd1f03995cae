/*
 * Servlet that passes its start-up, shutdown and every incoming request to one WebAppController.
 */
package ejw;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestServlet extends HttpServlet {

    private WebAppController requestController = new WebAppController();

   @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // GenericServlet keeps the config in init, so getServletConfig returns null later unless
        // this runs first.
        super.init(servletConfig);
        try {
           requestController.init(servletConfig);
        } catch (Exception e ) {
           // The failure is logged, then rethrown as ServletException so the container does not
           // put the servlet into service.
           servletConfig.getServletContext().log("Servlet Initialization", e);
           throw new ServletException("Servlet Initialization", e);
        }
     }

	@Override
    public void destroy() {
        requestController.destroy();
     }
    
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Overriding service sends every HTTP method here, bypassing doGet and doPost.
        requestController.processRequest(req, res);
    }
}
