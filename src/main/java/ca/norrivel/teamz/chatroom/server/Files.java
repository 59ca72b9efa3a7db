/*
 * Names the server's data folder and creates folders on demand.
 */
package ca.norrivel.teamz.chatroom.server;

import java.io.File;

public class Files {

    public static final String APP_FOLDER_PATH = "database";

    public static boolean createFolder(String path) {
        File folder = new File(path);
        // Returns true for an existing folder without calling mkdirs, which would return false
        // there.
        return folder.isDirectory() || folder.mkdirs();
    }

}
