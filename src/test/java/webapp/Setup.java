/*
 * Records in the static state whether the servlet was last started or stopped, with its name, and
 * logs the change.
 */
package webapp;

import ejw.InitDestroy;

import javax.servlet.ServletConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The example's initDestroyHandler: called when the servlet starts and stops.
 */
public class Setup implements InitDestroy {
    private static final Logger logger = LoggerFactory.getLogger(Setup.class);
    /**
     * Public and static so a test can read it after start and stop; it stays "new" until init
     * runs.
     */
    public static String state = "new";

    public void init(ServletConfig servletConfig) {
        state = "started " + servletConfig.getServletName();
        logger.info(state);
    }

    public void destroy(ServletConfig servletConfig) {
        state = "stopped " + servletConfig.getServletName();
        logger.info(state);
    }
}
