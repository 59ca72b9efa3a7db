/*
 * Base type for every object exchanged between client and server, identified by getType.
 */
package ca.norrivel.teamz.chatroom.common.message;

import java.io.Serializable;

public abstract class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract MessageType getType();

}
