/*
 * Logs a user in from the user and role parameters, sets a greeting message and forwards to the
 * home page; logout drops the remote user and forwards to the same page.
 */
package webapp;

import ejw.RequestHandler;
import ejw.ServerInterface;

import java.util.Collections;

/**
 * /app/account/login?user=U&role=R logs a user in with that one role; /app/account/logout logs out.
 */
public class Account extends RequestHandler {

    public String login(ServerInterface serverInterface) {
        // The role map holds only the role given by the role parameter, mapped to TRUE.
        serverInterface.setRemoteUserInformation(serverInterface.getParameter("user"), Collections.singletonMap(serverInterface.getParameter("role"), Boolean.TRUE));
        serverInterface.setApplicationMessage("Logged in as " + serverInterface.getParameter("user"));
        return "/index.jsp";
    }

    public String logout(ServerInterface serverInterface) {
        serverInterface.invalidateRemoteUser();
        return "/index.jsp";
    }
}
