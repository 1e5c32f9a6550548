/*
 * Runs one scripted console session against a WordnikStandIn process that is started once for the
 * class. startStandIn launches the process and points the API properties at the URL it prints,
 * each test line then goes through Shell.run, and stopStandIn kills the process. The lines run in
 * order on one shell, so later lines depend on state left by earlier ones, such as the search
 * position, the current word and the lists.
 */
package com.galveren.grammar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A console session logged in with -u/-p, run against the Wordnik API stand-in of stubs/wordnik.
 */
public class GalveRenCommandLineTest {
    private static Process standIn;

    /**
     * Subclass that makes evaluate callable and returns the session IO text after each line.
     */
    private static final class Shell extends GalveRenCommandLine {
        Shell() {
            super(false, "alice", "wonderland", null);
        }

        String run(final String line) {
            evaluate(line);
            return getUserContext().getSessionIO().toString();
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs WordnikStandIn.java as a single-file source program with the arguments 0 and the
        // word list. Stderr is merged into stdout, so the first line of either stream is the one
        // read next.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/wordnik/WordnikStandIn.java", "0",
                                     "stubs/wordnik/words.txt").redirectErrorStream(true).start();
        final String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        System.setProperty("galveren.api.prefix", line.substring(line.indexOf("http://")));
        System.setProperty("galveren.api.key", "standin-key");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    @Test
    public void sessionAgainstStandIn() {
        final Shell shell = new Shell();
        assertEquals("alice logged in.\n", shell.run("user"));
        assertTrue(shell.run("lookup ca").contains("Found 10 matches 1 more available\ncan: 9120\n"));

        // With limit=2, the first page at skip=0 holds cut and cat. A bare search continues at
        // skip=2 with the last match, cot, the next bare search finds nothing, and restart search
        // returns to the first page.
        assertTrue(shell.run("search word=c?t, limit=2").endsWith("skip=0, limit=2:\nFound 2 results\ncut: 4210\ncat: 2310\n"));
        assertTrue(shell.run("search").endsWith("skip=2, limit=2:\nFound 1 result\ncot: 150\n"));
        assertTrue(shell.run("search").startsWith("No search results found"));
        shell.run("restart search");
        assertTrue(shell.run("search").contains("cut: 4210"));

        assertEquals("Definitions for cat:\n1) To hoist an anchor to the cathead.\n", shell.run("define cat partofspeech=verb"));
        assertEquals("Current word: cat\n", shell.run("word"));

        assertEquals("No lists present.\n", shell.run("lists"));
        shell.run("create list pets \"Furry\"");
        assertEquals("Added 2 words to list \"pets\"\n", shell.run("add cat, kitten from pets"));
        shell.run("delete cat from pets");
        assertEquals("1 word in list \"pets\":\nkitten\n", shell.run("words pets"));
        assertEquals("Deleted list \"pets\"\n", shell.run("delete list pets"));
        assertTrue(shell.run("words pets").contains("pets: Invalid list name."));

        // A misspelt command echoes the line in its error and marks the session unsuccessful. A
        // failed login then leaves no user logged in.
        assertEquals("lokup cat: Syntax error. [lokup cat]\n", shell.run("lokup cat"));
        assertFalse(shell.getUserContext().getSessionIO().hadSuccess());
        assertTrue(shell.run("login alice wrong").contains("Invalid username/password"));
        assertEquals("Not logged in.\n", shell.run("user"));
    }
}
