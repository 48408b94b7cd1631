/*
 * Tests getpaper end to end against a local copy of the downloads API. Setup writes fake jars into
 * a builds folder, starts the PaperApi stub in a child process on a free port and publishes the
 * address it prints as system property papermc.api. Each test calls getpaper.main through run,
 * then checks the captured text and the files in the working directory.
 */
package de.jallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class getpaperTest {

    private static Process api;

    @BeforeClass
    public static void startApi() throws Exception {
        new File("builds").mkdir();
        for (String name : new String[] {"1.0-7", "1.0-12", "1.0-3", "2.0-99"}) {
            Files.writeString(Path.of("builds/paper-" + name + ".jar"), "build " + name);
        }
        // A directory, not a file: the stub lists it as build 1 of 3.0 but answers its download
        // with 404.
        new File("builds/paper-3.0-1.jar").mkdir();
        api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/PaperApi.java", "builds", "0").start();
        // Only the first line is read, where the stub prints its base address once it listens.
        System.setProperty("papermc.api", new BufferedReader(new InputStreamReader(api.getInputStream())).readLine());
    }

    @AfterClass
    public static void stopApi() {
        api.destroy();
    }

    private static String run(String... args) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        getpaper.out = new PrintStream(printed);
        getpaper.main(args);
        return printed.toString();
    }

    @Test
    public void downloadsNewestBuildAcceptsEulaAndWritesStartBat() throws Exception {
        // Deleting first stops files from earlier runs from passing the checks.
        for (String name : new String[] {"paper.jar", "eula.txt", "start.bat"}) {
            new File(name).delete();
        }
        assertEquals("Finished!\n", run("1.0", "false", "false"));
        // Builds 7, 12 and 3 exist for 1.0; 12 wins, so builds are compared as numbers, since as
        // text "7" would sort last.
        assertEquals("build 1.0-12", Files.readString(Path.of("paper.jar")));
        assertEquals("eula=true", Files.readString(Path.of("eula.txt")));
        assertFalse(new File("start.bat").exists());
        run("1.0", "true", "false");
        assertEquals("java -jar paper.jar\nexit", Files.readString(Path.of("start.bat")));
    }

    @Test
    public void startsServerThroughStartBat() {
        assertEquals("Finished!\nStarting the server!\n", run("1.0", "true", "true"));
    }

    @Test
    public void printsUsageOnWrongArgumentsOrUnknownVersion() {
        String usage = "java -jar <filename.jar> <MC version> <create start.bat (bool)> <run start.bat (bool)>\n";
        assertEquals(usage, run("1.0", "true"));
        // No jars exist for 9.9, so the stub answers its builds call with 404.
        assertEquals(usage, run("9.9", "false", "false"));
        assertEquals(usage, run("3.0", "true", "true"));
    }
}
