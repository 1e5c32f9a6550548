/*
 * Runs the command grammar over XMPP chat. One agent is added per configured host, and every agent
 * hands incoming chat text to a single shared responder. The responder evaluates the text in the
 * session context looked up by the sender's JID and sends back the session output when it is not
 * empty. Hosts, usernames, passwords and resources come from DslConfig as parallel arrays indexed
 * together. main builds, starts and waits for the shell, while getShellMBean builds an unstarted
 * one and returns a JMX proxy to it.
 */
package com.galveren.shell;

import com.google.common.base.Strings;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.xmpp.XmppAgent;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.polydsl.xmpp.XmppResponse;
import com.melrotia.util.Utils;
import com.galveren.config.GalveRenConfig;
import com.galveren.grammar.GalveRenCommandLineOptions;
import com.galveren.grammar.GalveRenSessionContext;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public class XmppShell
        extends DslShell {
    private static final Log logger = LogFactory.getLog(XmppShell.class);

    public static void main(final String[] argv)
            throws InterruptedException {
        final GalveRenCommandLineOptions options = new GalveRenCommandLineOptions(XmppShell.class, argv);

        // Initialize and get the command line args
        options.processArgs();
        final DslShell shell = newDefaultShell();
        shell.start();

        // Wait for termination
        shell.waitForTermination();
    }

    private static DslShell newDefaultShell() {
        XmppShell xmpp = new XmppShell();
        return xmpp.init(DslConfig.getXmppHosts(),
                DslConfig.getXmppUsernames(),
                DslConfig.getXmppPasswords(),
                DslConfig.getXmppResources());
    }

    private XmppShell() {}

    /**
     * Pairs the arrays by index, so entry i of each one describes one connection. The loop runs
     * over hosts, so every other array must be at least as long, or an
     * ArrayIndexOutOfBoundsException is thrown. An empty hosts array gives a shell with no agents.
     */
    private XmppShell init(final String[] hosts,
                           final String[] usernames,
                           final String[] passwords,
                           final String[] resources) {
        for (int i = 0; i < hosts.length; i++) {
            logger.info("Adding xmpp host " + hosts[i]);
            addAgent(new XmppAgent(hosts[i],
                    usernames[i],
                    passwords[i],
                    resources[i],
                    xmppResponse));
        }

        return this;
    }

    /**
     * Static, so all agents of every XmppShell share this one responder; apart from the logger it
     * holds no state of its own.
     */
    private static final XmppResponse xmppResponse = new XmppResponse() {
        @Override
        public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {
            final String jid = chat.getParticipant();
            logger.info(String.format("%s sent message: [%s]", jid, text));
            // Only the input is altered by Utils.firstCharacterToLowerCase before parsing; the JID
            // and the logged text keep their original form.
            final String input = Utils.firstCharacterToLowerCase(text);
            final DslSessionContext sessionContext = GalveRenSessionContext.getUser(jid);
            sessionContext.getGrammar().evaluateSingleLine(sessionContext,
                    input,
                    true,
                    false,
                    true);
            final String response = sessionContext.getSessionIO().toString();
            // A null or empty output sends nothing, so statements that print nothing get no chat
            // reply.
            if (!Strings.isNullOrEmpty(response)) {
                try {
                    logger.info(String.format("Sending message [%s]", Utils.stripNL(response)));
                    chat.sendMessage(response);
                }
                catch (XMPPException e) {
                    // A send failure is only logged, and the message is not retried.
                    logger.error(e);
                }
            }
        }
    };

    /**
     * Builds a new, unstarted shell with all configured XMPP agents, registers its MBean under
     * "com.galveren" and returns a proxy.
     */
    public static DslShellMXBean getShellMBean(final MBeanServerConnection mbsc)
            throws Exception {
        final DslShell shell = newDefaultShell();
        shell.registerMBean(GalveRenConfig.PLATFORM,
                shell.getJmxServiceName("com.galveren"));
        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.galveren"));
        return JMX.newMXBeanProxy(mbsc,
                objectName,
                DslShellMXBean.class,
                true);
    }
}
