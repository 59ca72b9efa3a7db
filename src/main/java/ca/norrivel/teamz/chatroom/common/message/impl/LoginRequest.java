/*
 * Client message holding the username and password; it must be the first object a client sends.
 * The server checks it against its users file and registers unknown names.
 */
package ca.norrivel.teamz.chatroom.common.message.impl;

import ca.norrivel.teamz.chatroom.common.data.LoginData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.MessageType;

public class LoginRequest extends Message {

    private LoginData loginData;

	private static final long serialVersionUID = 1L;

	public LoginRequest(LoginData loginData) {
        super();
        this.loginData = loginData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    @Override
    public MessageType getType() {
        return MessageType.LOGIN_REQUEST;
    }

}
