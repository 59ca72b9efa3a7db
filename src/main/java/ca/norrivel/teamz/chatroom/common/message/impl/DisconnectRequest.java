/*
 * Data-free client message asking to leave; the server ends that client's loop and broadcasts a
 * departure notice.
 */
package ca.norrivel.teamz.chatroom.common.message.impl;

import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.MessageType;

public class DisconnectRequest extends Message{

	private static final long serialVersionUID = 1L;

	@Override
    public MessageType getType() {
        return MessageType.DISCONNECT_REQUEST;
    }

}
