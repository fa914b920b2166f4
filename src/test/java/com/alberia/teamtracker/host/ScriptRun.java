package com.alberia.teamtracker.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity under Robolectric and runs the script named by the system
 * property "script", one step a line ('#' starts a comment). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRun {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                host.run(line);
            }
        }
    }
}
