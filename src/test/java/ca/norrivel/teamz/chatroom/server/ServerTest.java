package ca.norrivel.teamz.chatroom.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.norrivel.teamz.chatroom.common.data.LoginData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse.LoginFeedback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

    private static final String RUN = Long.toString(System.nanoTime(), 36);
    private static int port;

    /** Starts the server as the program does: Boot.main reading the address and port on standard input. */
    @BeforeAll
    static void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setIn(new ByteArrayInputStream(("127.0.0.1\n" + port + "\n").getBytes()));
        Thread boot = new Thread(() -> {
            try {
                Boot.main(new String[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        boot.setDaemon(true);
        boot.start();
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
        private final LoginFeedback feedback;

        Client(String username, String password) throws Exception {
            this.socket = new Socket("127.0.0.1", port);
            this.socket.setSoTimeout(5000);
            this.output = new ObjectOutputStream(this.socket.getOutputStream());
            this.input = new ObjectInputStream(this.socket.getInputStream());
            send(new LoginRequest(new LoginData(-1, username, "127.0.0.1", "0", password)));
            this.feedback = ((LoginResponse) this.input.readObject()).getLoginFeedback();
        }

        void send(Message message) throws IOException {
            this.output.writeObject(message);
            this.output.flush();
        }

        @Override
        public void close() throws IOException {
            this.socket.close();
        }
    }

    @Test
    void startRegistersANewUser() throws Exception {
        try (Client client = new Client("nouveau" + RUN, "secret")) {
            assertEquals(LoginFeedback.USER_NOT_FOUND, client.feedback);
        }
        assertTrue(new File(Files.APP_FOLDER_PATH, "users.ser").isFile());
    }

}
