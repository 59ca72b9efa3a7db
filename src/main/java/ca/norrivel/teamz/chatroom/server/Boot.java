/*
 * Entry point that makes sure the database folder exists, then reads the server IP address and
 * port from standard input and starts a Server. A folder failure is only printed and startup
 * continues.
 */
package ca.norrivel.teamz.chatroom.server;

import java.io.IOException;
import java.util.Scanner;

public class Boot {

    public static void main(String[] args) throws IOException {

        System.out.println("Verification du dossier de la base de donnees");
        if(!Files.createFolder(Files.APP_FOLDER_PATH)) {
            System.out.println("Erreur : Le dossier de la base de donnes n'a pas pu etre creer");
        }

        Scanner scanner = new Scanner(System.in);
        System.out.println("\nVeuillez entrez l'addresse ip du serveur:");
        String hostIPAddres = scanner.nextLine();

        System.out.println("Veuillez entrez le port du serveur serveur");
        // A non-numeric port throws NumberFormatException and ends startup.
        int port = Integer.parseInt(scanner.nextLine());

        // The Server constructor runs the accept loop itself, so this call blocks while the server
        // is running.
        Server server = new Server(hostIPAddres, port);
        scanner.close();
    }

}
