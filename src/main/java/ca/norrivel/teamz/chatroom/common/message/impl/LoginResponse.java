/*
 * Server reply to a LoginRequest. After SUCCESS or USER_NOT_FOUND the session goes on, the latter
 * because the server has just registered the user. After WRONG_PASSWORD the server closes the
 * connection.
 */
package ca.norrivel.teamz.chatroom.common.message.impl;

import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.MessageType;

public class LoginResponse extends Message {
    public enum LoginFeedback {
        USER_NOT_FOUND, WRONG_PASSWORD, SUCCESS;
    }

    private LoginFeedback loginFeedback;

	private static final long serialVersionUID = 1L;

	public LoginResponse(LoginFeedback loginFeedback) {
        this.loginFeedback = loginFeedback;
    }

    public LoginFeedback getLoginFeedback() {
        return loginFeedback;
    }

    @Override
    public MessageType getType() {
        return MessageType.LOGIN_RESPONSE;
    }

}
