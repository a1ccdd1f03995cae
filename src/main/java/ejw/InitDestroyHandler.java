/*
 * Implements both InitDestroy hooks as no-ops, so a subclass can override just the one it needs.
 */
package ejw;

import javax.servlet.ServletConfig;

public class InitDestroyHandler implements InitDestroy {

    public void init(ServletConfig servletConfig) throws Exception {
    }

    public void destroy(ServletConfig servletConfig) throws Exception {
    }
}
