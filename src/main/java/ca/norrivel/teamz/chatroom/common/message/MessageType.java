/*
 * Tags that the server switches on to dispatch each received Message.
 */
package ca.norrivel.teamz.chatroom.common.message;

public enum MessageType {
    LOGIN_REQUEST, LOGIN_RESPONSE, CHAT_MESSAGE_REQUEST, CHAT_MESSAGE_RESPONSE, DISCONNECT_REQUEST
}
