/*
 * Runs a TCP chat server that exchanges serialized Message objects with clients. The constructor
 * binds the listener and keeps accepting connections, starting one ClientHandler thread per
 * socket. Each handler first reads a LoginRequest and checks or registers the user in the
 * users.ser file. Only after a true result does it join the shared synchronized clients list. It
 * then reads requests in a loop. Chat messages of up to 200 characters are rebroadcast to every
 * listed client. A disconnect request removes the handler, ends its loop and broadcasts a server
 * notice.
 */
package ca.norrivel.teamz.chatroom.server;

import ca.norrivel.teamz.chatroom.common.data.ChatMessageData;
import ca.norrivel.teamz.chatroom.common.data.LoginData;
import ca.norrivel.teamz.chatroom.common.data.UserData;
import ca.norrivel.teamz.chatroom.common.message.Message;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse.ChatMessageFeedback;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse.LoginFeedback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Server {

    

    /**
     * Sender identity stamped on server-generated notices such as disconnect messages, built in
     * the constructor with id -1 and the name Server.
     */
    private UserData serverData;
    private ServerSocket listener;
    /**
     * Filled with the leaving user's name by handleDisconnectRequest.
     */
    private static final String USER_DISCONNECT_MESSAGE = "%s s'est deconnecte du serveur ";
    /**
     * Deserialization filter for client streams. It allows classes in the common package and its
     * subpackages, classes in java.lang and java.util.Date, and rejects any other class.
     */
    private static final String CLIENT_MESSAGE_FILTER = "ca.norrivel.teamz.chatroom.common.**;java.lang.*;java.util.Date;!*";

    /**
     * Handlers of logged-in users. Each handler thread adds or removes itself, so the list is
     * synchronized, and iteration must hold its lock as broadcastMessage does.
     */
    private List<ClientHandler> clients = Collections.synchronizedList(new ArrayList<ClientHandler>());

    public Server(String serverIpAddress, int port) throws IOException {
        boolean safeBreak = false;
       
        listener = new ServerSocket();
        // SO_REUSEADDR only takes effect if set before bind; it lets a restarted server bind the
        // port while old connections are still closing.
        listener.setReuseAddress(true);

        this.serverData = new UserData(-1, "Server", serverIpAddress, String.valueOf(port));

        // Resolves a host name or literal address; an unknown host throws UnknownHostException
        // before anything is bound.
        InetAddress serverIP = InetAddress.getByName(serverIpAddress);
        listener.bind(new InetSocketAddress(serverIP, port));

        while (!safeBreak) {
            // accept blocks until a client connects; the handler runs on its own thread so the
            // loop can return to accepting at once.
            new ClientHandler(listener.accept()).start();
        }

        listener.close();
    }

    /**
     * Sends the response to every logged-in client, including the author of a chat message.
     * Holding the list lock keeps handlers from being added or removed mid-loop. An IOException
     * from one client stops the loop and propagates to the caller.
     */
    private void broadcastMessage(ChatMessageResponse chatMessage) throws IOException {
        synchronized (this.clients) {
            for (ClientHandler client : this.clients) {
                client.sendMessage(chatMessage);
            }
        }
    }

    /**
     * One thread per connection; it owns that socket's object streams and, after login, the user's
     * identity.
     */
    public class ClientHandler extends Thread {
        private Socket socket;
        private UserData userData;
        /**
         * Keeps the request loop in handleClient running; a disconnect request clears it.
         */
        private boolean userIsConnected;
        private ObjectInputStream input;
        private ObjectOutputStream output;
        
        public ClientHandler(Socket socket) {
            this.socket = socket;
           
        }

        /**
         * On a normal end freeRessources closes the streams and socket; on any exception the trace
         * is printed. Either way the finally block drops this handler from clients and closes the
         * socket, so a failed handler stays out of later broadcasts.
         */
        public void run() {
            try {
                handleClient();
                freeRessources();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Server.this.clients.remove(this);
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void freeRessources() throws IOException {
            input.close();
            output.close();
            socket.close();
        }

        /**
         * Synchronized because other handler threads call this during their broadcasts while this
         * thread may also reply to its own client. Without it, two writeObject calls could
         * interleave on the same stream.
         */
        public synchronized void sendMessage(ChatMessageResponse message) throws IOException {
            output.writeObject(message);
        }

        /**
         * Clearing the flag makes handleClient return after this call. The handler leaves clients
         * before the broadcast, so the leaving user does not get its own notice. The notice is a
         * VALID response sent as serverData, and sleep(1000) delays it by one second.
         */
        private void handleDisconnectRequest() throws IOException, InterruptedException {

            this.userIsConnected = false;

            Date messageReceivedDate = new Date();
            String msgContent = String.format(USER_DISCONNECT_MESSAGE, this.userData.getUsername());

            ChatMessageData msgData = new ChatMessageData(messageReceivedDate, msgContent, Server.this.serverData);
            ChatMessageResponse msg = new ChatMessageResponse(msgData, ChatMessageFeedback.VALID);

            Server.this.clients.remove(this);
            sleep(1000);
            Server.this.broadcastMessage(msg);
        }

        /**
         * A valid message is stamped with the server's receive time and this handler's userData as
         * sender, then broadcast as VALID to all logged-in clients, the sender included.
         */
        private void handleMessageRequest(ChatMessageRequest request) throws IOException {

            // do message validation
            String messageContent = request.getChatMessage().getMessageContent();
            System.out.println("received message : " + messageContent);
            // Strictly greater than 200: a 200-character message passes and a 201-character one
            // gets TOO_LONG, sent only to this client.
            if (messageContent.length() > 200) {
                sendMessage(new ChatMessageResponse(null, ChatMessageFeedback.TOO_LONG));
                return;
            }

            // craft response and send
            Date messageReceivedDate = new Date();
            ChatMessageData msgData = new ChatMessageData(messageReceivedDate, messageContent, this.userData);
            
            ChatMessageResponse chatMessage = new ChatMessageResponse(msgData, ChatMessageFeedback.VALID);
            Server.this.broadcastMessage(chatMessage);
        }

        private void handleClient() throws IOException, ClassNotFoundException, InterruptedException {

            // The ObjectOutputStream constructor writes the stream header, and the
            // ObjectInputStream constructor blocks until the peer's header arrives. Creating
            // output first keeps a peer that opens its input stream first from waiting forever.
            this.output = new ObjectOutputStream(this.socket.getOutputStream());
            this.input = new ObjectInputStream(this.socket.getInputStream());
            // The filter covers every object read from this client, the login request included.
            this.input.setObjectInputFilter(ObjectInputFilter.Config.createFilter(CLIENT_MESSAGE_FILTER));

            System.out.println("Validation des donnees du user");
            boolean userConnected = handleLogin();

            // The handler joins clients only after a true login result, so a rejected socket never
            // receives broadcasts.
            if (!userConnected) {
                return;
            }

            this.userIsConnected = true;
            Server.this.clients.add(this);
            while (this.userIsConnected) {
                // Blocks until the next object arrives. End of stream or a class rejected by the
                // filter throws, which ends the handler through run.
                Message request = (Message) this.input.readObject();

                // A repeated LOGIN_REQUEST, or any type without a case, is only logged.
                switch (request.getType()) {
                    case CHAT_MESSAGE_REQUEST:
                        handleMessageRequest((ChatMessageRequest) request);
                        break;
                    case DISCONNECT_REQUEST:
                        handleDisconnectRequest();
                        break;
                    default:
                        System.out.println("Unknown request");
                        break;
                }
            }
        }

        /**
         * The first object must be a LoginRequest; any other type fails the cast. Usernames match
         * case-insensitively and passwords exactly, and userData keeps the name as this client
         * typed it. An unknown name is registered, answered with USER_NOT_FOUND and still returns
         * true, so that client is logged in.
         */
        private boolean handleLogin() throws ClassNotFoundException, IOException {
            LoginData loginData = ((LoginRequest) this.input.readObject()).getLoginData();
            String clientAdress = this.socket.getInetAddress().getHostAddress();
            String clientPort = String.valueOf(this.socket.getPort());
            String username = loginData.getUsername();
            String password = loginData.getPassword();

            // Users database holding a serialized list of LoginData.
            File usersFile = new File(Files.APP_FOLDER_PATH + "/users.ser");

            // handle empty user database
            // creates the file if not present so an empty file exists
            if (!usersFile.exists() && usersFile.createNewFile()) {
                System.out.println("database vide, ajout du user");
                FileOutputStream fout = new FileOutputStream(usersFile);
                ObjectOutputStream out = new ObjectOutputStream(fout);

                List<LoginData> userList = new ArrayList<LoginData>();
                this.userData = new UserData(0, username, clientAdress, clientPort);
                userList.add(new LoginData(0, username, clientAdress, clientPort, password));

                out.writeObject(userList);
                this.output.writeObject(new LoginResponse(LoginFeedback.USER_NOT_FOUND));
                out.close();
                return true;
            }

            // user database present
            FileInputStream fileInputStream = new FileInputStream(usersFile);
            ObjectInputStream fileInput = new ObjectInputStream(fileInputStream);

            List<LoginData> users = (ArrayList<LoginData>) fileInput.readObject();
            boolean userFound = false;
            boolean matchingPassword = false;

            // A wrong password does not break the loop, so later entries with the same name are
            // still checked while userFound stays true.
            for (LoginData d : users) {
                if (d.getUsername().equalsIgnoreCase(username)) {
                    userFound = true;
                    if (d.getPassword().equals(password)) {
                        this.userData = new UserData(d.getUserid(), username, clientAdress, clientPort);
                        matchingPassword = true;
                        break;
                    }
                }
            }

            fileInputStream.close();
            fileInput.close();

            if (!userFound) {
                System.out.println("user pas trouve ,ajout du user");
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(usersFile));
                // The new id is the list size: with entries 0, 1 and 2 the new user gets 3. The
                // whole list is then rewritten over the file.
                this.userData = new UserData(users.size(), username, clientAdress, clientPort);
                users.add(new LoginData(users.size(), username, clientAdress, clientPort, password));

                out.writeObject(users);

                out.close();
                this.output.writeObject(new LoginResponse(LoginFeedback.USER_NOT_FOUND));
                
                return true;
            } else if (userFound && matchingPassword) {
                System.out.println("user trouve et bon mot de passe");
                this.output.writeObject(new LoginResponse(LoginFeedback.SUCCESS));
                
                return true;

            } else if (userFound && !matchingPassword) {
                // Returning false makes handleClient return, so run closes this connection.
                System.out.println("user trouve mais mauvais mot de passe");
                this.output.writeObject(new LoginResponse(LoginFeedback.WRONG_PASSWORD));
                
                return false;
            }

            return false;
        }
    }

}
