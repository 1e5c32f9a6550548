/*
 * Runs the command line over SSH. The shell holds one SSH agent, made by
 * SshAgent.newDefaultSshAgent from the GalveRenCommandLine class name, the port and host key
 * provider from DslConfig, and the properties file list from the command-line options. main parses
 * the arguments, builds the shell, starts it and waits for it to end. getShellMBean builds an
 * unstarted shell the same way and exposes it over JMX.
 */
package com.galveren.shell;

import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.ssh.SshAgent;
import com.melrotia.util.args.CommandLineOptionsWithProperties;
import com.galveren.config.GalveRenConfig;
import com.galveren.grammar.GalveRenCommandLine;
import com.galveren.grammar.GalveRenCommandLineOptions;

import java.io.IOException;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class SshShell
        extends DslShell {
    public static void main(final String[] argv)
            throws IOException, InterruptedException {
        final GalveRenCommandLineOptions options = new GalveRenCommandLineOptions(SshShell.class, argv);

        // Initialize and get the command line args
        options.processArgs();
        // The options are passed on because the agent needs their properties file list.
        final DslShell shell = newDefaultShell(options);
        shell.start();

        // Wait for termination
        shell.waitForTermination();
    }

    /**
     * Port and host key provider come from DslConfig, while the properties file list comes from
     * the given options.
     */
    private static DslShell newDefaultShell(final CommandLineOptionsWithProperties options) {
        SshShell shell = new SshShell();
        return shell.init(DslConfig.getSshdPort(),
                DslConfig.getSshdHostKeyProvider(),
                options.getPropertiesFileList());
    }

    private SshShell() {}

    private SshShell init(final int port,
                          final String hostKeyProvider,
                          final List<String> propertyFileList) {
        addAgent(SshAgent.newDefaultSshAgent(GalveRenCommandLine.class.getName(),
                port,
                hostKeyProvider,
                propertyFileList));

        return this;
    }

    /**
     * Builds a new, unstarted shell from the given options, registers its MBean under
     * "com.galveren" and returns a proxy through the given connection.
     */
    public static DslShellMXBean getShellMBean(final MBeanServerConnection mbsc,
                                               final CommandLineOptionsWithProperties options)
            throws Exception {
        final DslShell shell = newDefaultShell(options);
        // Registration and the ObjectName use the same service name, so the returned proxy
        // addresses the bean registered here.
        shell.registerMBean(GalveRenConfig.PLATFORM,
                shell.getJmxServiceName("com.galveren"));
        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.galveren"));
        return JMX.newMXBeanProxy(mbsc,
                objectName,
                DslShellMXBean.class,
                true);
    }
}
