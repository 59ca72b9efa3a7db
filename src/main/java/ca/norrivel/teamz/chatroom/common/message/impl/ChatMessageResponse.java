/*
 * Server-to-client message pairing chat data with a feedback value. The server broadcasts VALID
 * responses for user messages and disconnect notices. It sends TOO_LONG only to a sender whose
 * text exceeds 200 characters.
 */
package ca.norrivel.teamz.chatroom.common.message.impl;

import ca.norrivel.teamz.chatroom.common.data.ChatMessageData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.MessageType;

public class ChatMessageResponse extends Message {
    /**
     * TOO_LONG responses are built with null chat data, so the feedback tells whether
     * getChatMessage has content.
     */
    public static enum ChatMessageFeedback {
        TOO_LONG, VALID, INVALID;
    }

    private ChatMessageData chatMessage;
    private ChatMessageFeedback chatMessageFeedback;

	private static final long serialVersionUID = 1L;

	public ChatMessageResponse(ChatMessageData chatMessage, ChatMessageFeedback chatMessageFeedback) {
        this.chatMessage = chatMessage;
        this.chatMessageFeedback = chatMessageFeedback;
    }

    public ChatMessageData getChatMessage() {
        return chatMessage;
    }

    public ChatMessageFeedback getChatMessageFeedback() {
        return chatMessageFeedback;
    }

    @Override
    public MessageType getType() {
        return MessageType.CHAT_MESSAGE_RESPONSE;
    }
}
