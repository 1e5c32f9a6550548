/*
 * Starts a DSL shell reached over SSH, either from the command line or as a JMX MXBean. Both paths
 * build the shell through newDefaultShell. That method takes the sshd port and host-key provider
 * from DslConfig and the property-file list from the parsed command-line options.
 */
package com.talbetor.shell;

import com.talbetor.TalbeTorCommandLine;
import com.talbetor.bridge.ServerBridgeConnection;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.ssh.SshAgent;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.IOException;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SshShell
        extends DslShell {

    /**
     * processArgs must run before newDefaultShell so that getPropertiesFileList holds the parsed
     * files. After start, the main thread stays in waitForTermination.
     */
    public static void main(final String[] argv)
            throws IOException, InterruptedException {
        final CommandLineOptionsWithProperties options = new CommandLineOptionsWithProperties(SshShell.class, argv);
        options.processArgs();

        final DslShell shell = SshShell.newDefaultShell(options);
        shell.start();
        shell.waitForTermination();
    }

    private static DslShell newDefaultShell(final CommandLineOptionsWithProperties options) {
        final SshShell shell = new SshShell();
        return shell.init(DslConfig.getSshdPort(),
                          DslConfig.getSshdHostKeyProvider(),
                          options.getPropertiesFileList());
    }

    private SshShell() {
    }

    private SshShell init(final int port, final String hostKeyProvider, final List<String> propertyFileList) {
        // The agent receives the command-line class name along with the port, host-key provider
        // and property files.
        addAgent(SshAgent.newDefaultSshAgent(TalbeTorCommandLine.class.getName(), port, hostKeyProvider, propertyFileList));
        return this;
    }

    /**
     * Each call builds a new shell and registers it under getJmxServiceName("com.talbetor"). It
     * then returns a proxy to that registered name.
     */
    public static DslShellMXBean getShellMBean(final CommandLineOptionsWithProperties options)
            throws Exception {
        final MBeanServer platform = ServerBridgeConnection.getSingleton().getPlatformMBeanServer();
        final DslShell shell = SshShell.newDefaultShell(options);
        shell.registerMBean(platform, shell.getJmxServiceName("com.talbetor"));

        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.talbetor"));
        return JMX.newMXBeanProxy(platform, objectName, DslShellMXBean.class, true);
    }
}
