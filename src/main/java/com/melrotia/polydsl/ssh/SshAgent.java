package com.melrotia.polydsl.ssh;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.shell.AbstractAgent;
import com.melrotia.polydsl.shell.DslAgent;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.sshd.common.AttributeRepository;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.server.shell.ProcessShellFactory;

/**
 * SSH server (Apache SSHD) whose shell sessions each run a command line class's main in a child
 * Java process, with the session's streams as the child's standard input and output.
 */
public class SshAgent
        extends AbstractAgent {
    private static final Log logger = LogFactory.getLog(SshAgent.class);

    /**
     * The password the session logged in with, kept for the child's -p option.
     */
    private static final AttributeRepository.AttributeKey<String> PASSWORD = new AttributeRepository.AttributeKey<String>();

    private final String commandLineClassName;
    private final int port;
    private final String hostKeyFile;
    private final List<String> command;
    private SshServer sshServer = null;

    private SshAgent(final String commandLineClassName,
                     final int port,
                     final String hostKeyFile,
                     final List<String> command) {
        this.commandLineClassName = commandLineClassName;
        this.port = port;
        this.hostKeyFile = hostKeyFile;
        this.command = command;
    }

    /**
     * The child runs on this JVM's java binary and class path as
     * "commandLineClassName -c file ... -u user -p password", these from an argument file. The child
     * gets no terminal, so jline is told not to set one up. Its standard error is the session's too,
     * so it logs warnings and errors only.
     */
    public static DslAgent newDefaultSshAgent(final String commandLineClassName,
                                              final int port,
                                              final String hostKeyFile,
                                              final List<String> propertyFileList) {
        final List<String> command = Lists.newArrayList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                                        "-Djline.terminal=jline.UnsupportedTerminal",
                                                        "-Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.SimpleLog",
                                                        "-Dorg.apache.commons.logging.simplelog.defaultlog=warn",
                                                        "-cp",
                                                        System.getProperty("java.class.path"),
                                                        commandLineClassName);
        for (final String propertyFile : propertyFileList) {
            command.add("-c");
            command.add(propertyFile);
        }
        return new SshAgent(commandLineClassName, port, hostKeyFile, command);
    }

    /**
     * SSH accepts every user and password and leaves the check to the command line's own login,
     * so a wrong password ends the child and with it the session.
     */
    private SshServer newSshServer() {
        final SshServer server = SshServer.setUpDefaultServer();
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(hostKeyFile)));
        server.setPasswordAuthenticator(new PasswordAuthenticator() {
            @Override
            public boolean authenticate(final String username, final String password, final ServerSession session) {
                session.setAttribute(PASSWORD, password);
                return true;
            }
        });
        server.setShellFactory(new ProcessShellFactory(commandLineClassName, command) {
            @Override
            protected InvertedShell createInvertedShell(final ChannelSession channel) {
                final ServerSession session = channel.getServerSession();
                final List<String> elements = Lists.newArrayList(getElements());
                elements.add("-u");
                elements.add(session.getUsername());
                elements.add("-p");
                elements.add(session.getAttribute(PASSWORD));
                // The arguments from the class name on, the password among them, go to the java
                // launcher in an argument file that only this user can read, so that no process
                // list shows them; the file goes when the session ends.
                final List<String> classAndArgs = elements.subList(elements.indexOf(commandLineClassName), elements.size());
                final StringBuilder quoted = new StringBuilder();
                for (final String arg : classAndArgs)
                    quoted.append('"').append(arg.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"\n");
                final Path argFile;
                try {
                    argFile = Files.createTempFile("ssh-session", ".args");
                    Files.write(argFile, quoted.toString().getBytes(StandardCharsets.UTF_8));
                }
                catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                classAndArgs.clear();
                elements.add("@" + argFile);
                logger.info(String.format("Starting %s for %s", commandLineClassName, session.getUsername()));
                return new ProcessShell(elements) {
                    @Override
                    public void destroy(final ChannelSession channel) {
                        super.destroy(channel);
                        argFile.toFile().delete();
                    }

                    // The terminal echo of sshd 2.12.1 puts a length before input that arrives
                    // several bytes at once (a pasted line); FilterOutputStream hands it on byte
                    // by byte.
                    @Override
                    public OutputStream getInputStream() {
                        return new FilterOutputStream(super.getInputStream());
                    }
                };
            }
        });
        return server;
    }

    /**
     * A stopped Apache SSHD server can't be started again, so each run builds a new one.
     */
    @Override
    protected void runAction() {
        try {
            sshServer = newSshServer();
            sshServer.start();
            logger.info("SSH server listening on port " + sshServer.getPort());
            getRunLatch().await();
        }
        catch (IOException e) {
            logger.error("Unable to start SSH server", e);
        }
        catch (InterruptedException e) {
            logger.error(e);
        }
    }

    @Override
    protected void stopAction() {
        try {
            sshServer.stop();
        }
        catch (IOException e) {
            logger.error(e);
        }
    }
}
