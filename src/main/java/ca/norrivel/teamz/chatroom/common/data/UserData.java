/*
 * Identifies a chat user by id, name, address and port, serializable so it can ride inside
 * messages.
 */
package ca.norrivel.teamz.chatroom.common.data;

import java.io.Serializable;

public class UserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userid;
    private String username;
    private String ipAddress;
    /**
     * Kept as text: callers pass String.valueOf of the number, or "0".
     */
    private String port;

    public UserData(int userid, String username, String ipAddress, String port) {
        this.userid = userid;
        this.username = username;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public int getUserid() {
        return this.userid;
    }

    public String getUsername() {
        return this.username;
    }

}
