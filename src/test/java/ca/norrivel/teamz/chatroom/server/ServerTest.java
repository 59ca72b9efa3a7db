/*
 * Exercises the chat server end to end over loopback: a one-time setup boots it through Boot.main
 * on a free port, and each test opens clients that exchange serialized request and response
 * objects. The tests cover registering an unknown name, password checks, broadcast of chat to
 * every logged-in client, the length limit that answers only the sender, and disconnect
 * announcements. All tests share one server, so each builds usernames with a per-run suffix
 * instead of relying on test order.
 */
package ca.norrivel.teamz.chatroom.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.norrivel.teamz.chatroom.common.data.ChatMessageData;
import ca.norrivel.teamz.chatroom.common.data.LoginData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse.ChatMessageFeedback;
import ca.norrivel.teamz.chatroom.common.message.impl.DisconnectRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse.LoginFeedback;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

    /**
     * Base-36 nanoTime suffix for every username, so names left on disk by an earlier run do not
     * match this run's users.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);
    private static int port;

    /** Starts the server as the program does: Boot.main reading the address and port on standard input. */
    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed so the server can bind
        // that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Address line then port line, set before the thread starts so the server reads these
        // bytes.
        System.setIn(new ByteArrayInputStream(("127.0.0.1\n" + port + "\n").getBytes()));
        Thread boot = new Thread(() -> {
            try {
                Boot.main(new String[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // Daemon, so the JVM can exit after the tests while the server keeps listening.
        boot.setDaemon(true);
        boot.start();
        // Up to 100 tries 50 ms apart, about five seconds, until a connection succeeds; the probe
        // closes at once.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("le serveur n'ecoute pas");
    }

    /** A client over loopback, as the chat client talks to the server. */
    private static final class Client implements AutoCloseable {
        private final Socket socket;
        private final ObjectOutputStream output;
        private final ObjectInputStream input;
        /**
         * Set only by the two-argument constructor; login called later returns its result without
         * storing it here.
         */
        private LoginFeedback feedback;

        /** Connected, streams open on both sides, not logged in yet. */
        Client() throws Exception {
            this.socket = new Socket("127.0.0.1", port);
            // A reply that never comes fails after five seconds with SocketTimeoutException
            // instead of hanging the run.
            this.socket.setSoTimeout(5000);
            // Output first: ObjectInputStream's constructor blocks until it reads the peer's
            // stream header, which ObjectOutputStream writes when built.
            this.output = new ObjectOutputStream(this.socket.getOutputStream());
            this.input = new ObjectInputStream(this.socket.getInputStream());
        }

        Client(String username, String password) throws Exception {
            this();
            this.feedback = login(username, password);
        }

        LoginFeedback login(String username, String password) throws Exception {
            send(new LoginRequest(new LoginData(-1, username, "127.0.0.1", "0", password)));
            return ((LoginResponse) this.input.readObject()).getLoginFeedback();
        }

        void send(Message message) throws IOException {
            this.output.writeObject(message);
            // Without the flush the object could stay buffered and the server would wait for it.
            this.output.flush();
        }

        void say(String text) throws IOException {
            // No sender is given; assertReceived expects the server's copy to carry the logged-in
            // name anyway.
            send(new ChatMessageRequest(new ChatMessageData(new Date(), text, null)));
        }

        ChatMessageResponse receive() throws Exception {
            return (ChatMessageResponse) this.input.readObject();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket closes both streams without sending a DisconnectRequest.
            this.socket.close();
        }
    }

    private static void assertReceived(Client client, String sender, String text) throws Exception {
        ChatMessageResponse response = client.receive();
        assertEquals(ChatMessageFeedback.VALID, response.getChatMessageFeedback());
        assertEquals(sender, response.getChatMessage().getUserData().getUsername());
        assertEquals(text, response.getChatMessage().getMessageContent());
    }

    @Test
    void startRegistersANewUser() throws Exception {
        try (Client client = new Client("nouveau" + RUN, "secret")) {
            // An unknown name answers USER_NOT_FOUND but is still registered, as the saved users
            // file and later SUCCESS logins show.
            assertEquals(LoginFeedback.USER_NOT_FOUND, client.feedback);
        }
        // Relative path, resolved against the same working directory the server uses in this JVM.
        assertTrue(new File(Files.APP_FOLDER_PATH, "users.ser").isFile());
    }

    @Test
    void loginChecksThePasswordAndAWrongOneLeavesTheRoomWorking() throws Exception {
        String alice = "alice" + RUN;
        try (Client first = new Client(alice, "pw")) {
            assertEquals(LoginFeedback.USER_NOT_FOUND, first.feedback);
            try (Client wrong = new Client(alice, "autre")) {
                assertEquals(LoginFeedback.WRONG_PASSWORD, wrong.feedback);
                // After a wrong password the server closes this connection, so the next read hits
                // end of stream.
                assertThrows(EOFException.class, wrong::receive);
            }
            // The upper-case form of alice gets SUCCESS, so names match regardless of case.
            try (Client bob = new Client("bob" + RUN, "pw"); Client again = new Client(alice.toUpperCase(), "pw")) {
                assertEquals(LoginFeedback.SUCCESS, again.feedback);
                first.say("bonjour");
                // Every logged-in client, the sender included, receives the message, named by the
                // first client's login name, not the upper-case form used by again.
                for (Client client : new Client[] { first, bob, again }) {
                    assertReceived(client, alice, "bonjour");
                }
            }
        }
    }

    @Test
    void chatIsBroadcastAndATooLongMessageGoesToTheSenderAlone() throws Exception {
        String carol = "carol" + RUN;
        String dave = "dave" + RUN;
        // late is connected but not logged in; its first read must be the LoginResponse, so the
        // salut broadcast must skip it or the cast fails.
        try (Client sender = new Client(carol, "pw"); Client other = new Client(dave, "pw"); Client late = new Client()) {
            sender.say("salut");
            assertReceived(sender, carol, "salut");
            assertReceived(other, carol, "salut");
            assertEquals(LoginFeedback.USER_NOT_FOUND, late.login("gus" + RUN, "pw"));

            // 201 characters exceed the limit: only the sender gets TOO_LONG, and other's next
            // read being its own message proves nothing was broadcast.
            sender.say("x".repeat(201));
            ChatMessageResponse tooLong = sender.receive();
            assertEquals(ChatMessageFeedback.TOO_LONG, tooLong.getChatMessageFeedback());
            other.say("suite");
            assertReceived(other, dave, "suite");
        }
    }

    @Test
    void disconnectIsAnnouncedByTheServer() throws Exception {
        String erin = "erin" + RUN;
        try (Client leaving = new Client(erin, "pw"); Client other = new Client("frank" + RUN, "pw")) {
            leaving.send(new DisconnectRequest());
            // The departure arrives as a VALID message from "Server", trailing space included.
            assertReceived(other, "Server", erin + " s'est deconnecte du serveur ");
            assertThrows(EOFException.class, leaving::receive);
        }
        try (Client dropping = new Client("gina" + RUN, "pw")) {
            // Half-closing output gives the server end of stream, which it answers by closing this
            // connection.
            dropping.socket.shutdownOutput();
            assertThrows(EOFException.class, dropping::receive);
        }
    }

}
