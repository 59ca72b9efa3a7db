/*
 * Client-to-server message carrying one chat message as ChatMessageData. The server reads its
 * content, rejects it if longer than 200 characters, and otherwise rebroadcasts it with the
 * server's receive time and the sender's identity.
 */
package ca.norrivel.teamz.chatroom.common.message.impl;

import ca.norrivel.teamz.chatroom.common.data.ChatMessageData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.MessageType;

public class ChatMessageRequest extends Message {

    private ChatMessageData chatMessage;

	private static final long serialVersionUID = 1L;

	public ChatMessageRequest(ChatMessageData chatMessage) {
        super();
        this.chatMessage = chatMessage;
    }

    public ChatMessageData getChatMessage() {
        return chatMessage;
    }

    @Override
    public MessageType getType() {
        return MessageType.CHAT_MESSAGE_REQUEST;
    }

}
