// Stand-in for the chat client, a separate program that is not in this repository:
// a small console client written from what the server expects, to try its jobs by hand.
// After the build: java -cp target/classes stubs/ChatClient.java

import ca.norrivel.teamz.chatroom.common.data.ChatMessageData;
import ca.norrivel.teamz.chatroom.common.data.LoginData;
import ca.norrivel.teamz.chatroom.common.data.UserData;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.ChatMessageResponse.ChatMessageFeedback;
import ca.norrivel.teamz.chatroom.common.message.impl.DisconnectRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginRequest;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse;
import ca.norrivel.teamz.chatroom.common.message.impl.LoginResponse.LoginFeedback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Scanner;

public class ChatClient {

    public static void main(String[] args) throws Exception {
        Scanner scanner = new Scanner(System.in);
        System.out.println("Veuillez entrez l'addresse ip du serveur:");
        String address = scanner.nextLine();
        System.out.println("Veuillez entrez le port du serveur:");
        int port = Integer.parseInt(scanner.nextLine());
        System.out.println("Nom d'utilisateur:");
        String username = scanner.nextLine();
        System.out.println("Mot de passe:");
        String password = scanner.nextLine();

        Socket socket = new Socket(address, port);
        ObjectOutputStream output = new ObjectOutputStream(socket.getOutputStream());
        ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
        output.writeObject(new LoginRequest(new LoginData(-1, username, address, String.valueOf(port), password)));
        output.flush();

        LoginFeedback feedback = ((LoginResponse) input.readObject()).getLoginFeedback();
        System.out.println("Connexion : " + feedback);
        if (feedback == LoginFeedback.WRONG_PASSWORD) {
            socket.close();
            return;
        }

        Thread receiver = new Thread(() -> {
            try {
                while (true) {
                    ChatMessageResponse response = (ChatMessageResponse) input.readObject();
                    if (response.getChatMessageFeedback() == ChatMessageFeedback.VALID) {
                        ChatMessageData message = response.getChatMessage();
                        System.out.println(message.getUserData().getUsername() + " : " + message.getMessageContent());
                    } else {
                        System.out.println(response.getChatMessageFeedback());
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                System.out.println("Connexion fermee par le serveur");
            }
        });
        receiver.start();

        UserData self = new UserData(-1, username, address, String.valueOf(port));
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            if (line.equals("/quit")) {
                break;
            }
            output.writeObject(new ChatMessageRequest(new ChatMessageData(new Date(), line, self)));
            output.flush();
        }
        output.writeObject(new DisconnectRequest());
        output.flush();
        receiver.join();
        socket.close();
    }

}
