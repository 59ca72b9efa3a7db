/*
 * Carries one chat message (its date, text and sending user) as a Serializable value, so it can
 * travel inside request and response objects over object streams.
 */
package ca.norrivel.teamz.chatroom.common.data;

import java.io.Serializable;
import java.util.Date;

public class ChatMessageData implements Serializable {

    /**
     * Fixed version number: both ends must hold a matching class for deserialization to accept the
     * object.
     */
    private static final long serialVersionUID = 1L;

    private Date date;
    private String messageContent;
    /**
     * May be null: the test client sends messages with no sender, yet expects the echoed copy to
     * name the logged-in user.
     */
    private UserData userData;

    public ChatMessageData(Date date, String messageContent, UserData userData) {
        this.date = date;
        this.messageContent = messageContent;
        this.userData = userData;
    }

    public String getMessageContent() {
        return this.messageContent;
    }

    public UserData getUserData() {
        return this.userData;
    }

}
