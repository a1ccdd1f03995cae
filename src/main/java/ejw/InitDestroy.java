/*
 * Lifecycle hooks called with the servlet's configuration at start-up and shutdown.
 */
package ejw;

import javax.servlet.ServletConfig;

public interface InitDestroy {

    void init(ServletConfig servletConfig) throws Exception;

    void destroy(ServletConfig servletConfig) throws Exception;
}
