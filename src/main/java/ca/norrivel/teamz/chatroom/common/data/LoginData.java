/*
 * Extends the user fields with a password, giving the payload a client sends in a login request.
 */
package ca.norrivel.teamz.chatroom.common.data;

public class LoginData extends UserData {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized with the rest of the object, so it crosses the connection as plain text.
     */
    private String password;

    public LoginData(int userid, String username, String ipAddress, String port, String password) {
        super(userid, username, ipAddress, port);
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

}
