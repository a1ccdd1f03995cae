package ejw;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The logged in user and its roles, held in the session.
 */
public class RemoteUser {
    private String userId;
    private String salutation;
    private String firstName;
    private String lastName;
    private Map<String, ? extends Object> roleMap;

    public RemoteUser(String userId, String salutation, String firstName, String lastName, Map<String, ? extends Object> roleMap) {
        this.userId = userId;
        this.salutation = salutation;
        this.firstName = firstName;
        this.lastName = lastName;
        this.roleMap = roleMap;
    }

    public Map<String, ? extends Object> getRoleMap() {
        return roleMap;
    }

    // stores the user under the session names that ServerInterface reads
    public static void setRemoteUser(HttpServletRequest request, RemoteUser remoteUser) {
        request.getSession().setAttribute("ejwRemoteUserInformation", remoteUser);
        request.getSession().setAttribute("ejwRemoteUser", remoteUser.userId);
    }
}
