/*
 * Starts a Server when the "server" property is set, then passes the script file's lines to one
 * Host in file order, skipping blank lines and lines that start with '#'.
 */
package com.alberia.teamtracker.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import server.Server;

/**
 * The start: launches MainActivity under Robolectric and runs the script named by the system
 * property "script", one step a line ('#' starts a comment), with the stand-in server started as
 * the property "server" says ("PORT user:password ..."). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRun {
    @Test
    public void run() throws Exception {
        // A blank or unset property splits into one empty token, so no Server is made; otherwise
        // the first token is the port and the remaining tokens are passed to Server.
        String[] server = System.getProperty("server", "").trim().split("\\s+");
        if (!server[0].isEmpty()) {
            new Server(Integer.parseInt(server[0]), Arrays.copyOfRange(server, 1, server.length));
        }
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                host.run(line);
            }
        }
    }
}
