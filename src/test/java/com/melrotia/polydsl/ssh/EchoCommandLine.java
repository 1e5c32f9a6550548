package com.melrotia.polydsl.ssh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Child process for SshAgentTest: prints its arguments, then echoes each line until "quit". */
public class EchoCommandLine {
    public static void main(final String[] argv) throws IOException {
        System.out.println(String.join(" ", argv));
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); )
            System.out.println("echo " + line);
    }
}
