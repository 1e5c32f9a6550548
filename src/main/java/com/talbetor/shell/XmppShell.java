/*
 * Runs DSL statements received as XMPP chat messages and replies with their output. One XmppAgent
 * is added per configured server, and every agent shares the static xmppResponse handler. Per-JID
 * lines are buffered in jidInputMap so that a block opened with "{" is evaluated only once a line
 * ends with "}". All access goes through the one eagerly made singleton, which getDefaultShell
 * fills with agents on first use. wall and sendLogEntry push messages out through each agent's
 * connection.
 */
package com.talbetor.shell;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslAgent;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.xmpp.UnknownUserException;
import com.melrotia.polydsl.xmpp.XmppAgent;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.polydsl.xmpp.XmppResponse;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public class XmppShell
        extends DslShell {
    private static final Log logger = LogFactory.getLog(XmppShell.class);

    /**
     * Created at class load with no agents; getDefaultShell adds them later.
     */
    private static final XmppShell singleton = new XmppShell();

    /**
     * The linked multimap keeps each JID's lines in arrival order. The synchronized wrapper lets
     * concurrent chats update the buffer.
     */
    private static final ListMultimap<String, String> jidInputMap = Multimaps.synchronizedListMultimap(LinkedListMultimap.<String, String>create());

    public static void main(final String[] argv)
            throws InterruptedException {
        final CommandLineOptionsWithProperties options = new CommandLineOptionsWithProperties(XmppShell.class, argv);
        options.processArgs();

        final DslShell shell = XmppShell.getDefaultShell();
        shell.start();
        shell.waitForTermination();
    }

    public static XmppShell getSingleton() {
        return singleton;
    }

    /**
     * Synchronized and guarded by the empty agent list, so main and getShellMBean share the same
     * agents instead of adding them twice.
     */
    private static synchronized DslShell getDefaultShell() {
        if (XmppShell.getSingleton().getAgentList().isEmpty())
            XmppShell.getSingleton().init(DslConfig.getXmppHosts(),
                                          DslConfig.getXmppUsernames(),
                                          DslConfig.getXmppPasswords(),
                                          DslConfig.getXmppResources());
        return XmppShell.getSingleton();
    }

    private XmppShell() {
    }

    private void init(final String[] hosts, final String[] usernames, final String[] passwords, final String[] resources) {
        // Indexes all four arrays by the hosts count, so each of the others must be at least that
        // long or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < hosts.length; i++) {
            logger.info(String.format("Adding XMPP server %s@%s", usernames[i], hosts[i]));
            addAgent(new XmppAgent(hosts[i], usernames[i], passwords[i], resources[i], XmppShell.xmppResponse));
        }
    }

    public void wall(final String text) {
        // Stamps the text with the current date, then sends it to every JID known to each agent's
        // connection.
        final String msg = String.format("%s -- %s", text, new Date());
        for (final DslAgent agent : this.getAgentList()) {
            final XmppAgent xmppAgent = (XmppAgent)agent;
            final XmppConnection xmppConnection = xmppAgent.getXmppConnection();
            xmppConnection.wall(xmppConnection.getAllJids(), msg);
        }
    }

    public List<XmppAgent> getXmppAgents() {
        // Casts each agent, so any agent that is not an XmppAgent raises ClassCastException.
        // Lists.newArrayList copies the lazy transformed view into a new list.
        final Collection<XmppAgent> agents = Collections2.transform(this.getAgentList(), new Function<DslAgent, XmppAgent>() {
            public XmppAgent apply(final DslAgent agent) {
                return (XmppAgent)agent;
            }
        });
        return Lists.newArrayList(agents);
    }

    public void sendLogEntry(final User user, final String msg) {
        for (final DslAgent agent : this.getAgentList()) {
            final XmppAgent xmppAgent = (XmppAgent)agent;
            final XmppConnection xmppConnection = xmppAgent.getXmppConnection();

            // The formal JID is looked up when it has not been looked up or is still null. Once
            // found, it is reused for the remaining agents.
            if (!user.isJidLookedUp() || user.getFormalJid() == null)
                user.setFormalJid(xmppConnection.getJidForUser(user.getJid()));

            // Agents whose connection cannot resolve the user are skipped.
            if (user.getFormalJid() == null)
                continue;

            xmppConnection.sendDirectMessage(user.getFormalJid(), msg);
        }
    }

    /**
     * Turns the UserAdmin lookup failure into UnknownUserException, which respondToChat answers
     * with an "Unknown user" reply.
     */
    private static User getUserByJid(final String jid)
            throws UnknownUserException {
        try {
            final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
            return userAdmin.getUserByJid(jid);
        }
        catch (StatementException e) {
            throw new UnknownUserException("Unknown JID " + jid);
        }
    }

    private static void sendMessage(final Chat chat, final String msg) {
        // Null or empty responses are skipped. Send failures are only logged, so the chat handler
        // never throws.
        if (Strings.isNullOrEmpty(msg))
            return;

        try {
            logger.info(String.format("Sending message [%s]", Utils.stripNL(msg)));
            chat.sendMessage(msg);
        }
        catch (XMPPException e) {
            logger.error(e);
        }
    }

    /**
     * Shared by every agent, so all chat state lives in the static jidInputMap, keyed by the
     * participant's JID.
     */
    private final static XmppResponse xmppResponse = new XmppResponse() {
        public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {

            final String jid = chat.getParticipant();
            logger.info(String.format("Received msg from %s: [%s]", jid, Utils.stripNL(text)));

            String response;
            try {
                final User user = getUserByJid(jid);
                final DsjiSessionContext sessionContext = user.getUserSessionContext();
                // Read before the current line is appended, so this reflects only earlier lines.
                final boolean isInMidStmt = isInMidStatement(jid);
                appendInputForJid(jid, text);
                final String trimmed = text.trim();
                // An open "{" block keeps collecting lines until one ends with "}"
                if (!trimmed.endsWith("}") && (isInMidStmt || trimmed.startsWith("{"))) {
                    // A ">" prompt tells the user more lines are expected. For example, "{ a" and
                    // "b" each get ">".
                    response = ">";
                }
                else {
                    // After "{ a" and "b", a line "}" reaches here and evaluates "{ a\nb\n}". A
                    // single line such as "x=1" skips buffering because no block is open.
                    final String input = getInputForJid(jid);
                    // Cleared before evaluation, so the next message starts a new statement
                    // whatever the evaluation does.
                    removeInputFromJid(jid);
                    sessionContext.getGrammar().evaluateSingleLine(sessionContext, input, true, true, true);
                    response = sessionContext.getSessionIO().toString();
                }
            }
            catch (UnknownUserException e) {
                // Lookup happens before buffering, so text from unknown JIDs is never stored.
                logger.error(e);
                final String mesg = "Unknown user: " + jid;
                response = mesg;
            }

            sendMessage(chat, response);
        }
    };

    /**
     * Registers the shared singleton, so its agents are the ones already added by any earlier
     * getDefaultShell call.
     */
    public static DslShellMXBean getShellMBean()
            throws Exception {
        final MBeanServer platform = ServerBridgeConnection.getSingleton().getPlatformMBeanServer();
        final DslShell shell = XmppShell.getDefaultShell();
        shell.registerMBean(platform, shell.getJmxServiceName("com.talbetor"));

        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.talbetor"));
        return JMX.newMXBeanProxy(platform, objectName, DslShellMXBean.class, true);
    }

    private static ListMultimap<String, String> getJidInputMap() {
        return jidInputMap;
    }

    @Hidden
    public static void appendInputForJid(final String jid, final String input) {
        XmppShell.getJidInputMap().put(jid, input);
    }

    @Hidden
    public static void removeInputFromJid(final String jid) {
        XmppShell.getJidInputMap().removeAll(jid);
    }

    @Hidden
    public static String getInputForJid(final String jid) {
        // Multimap get returns an empty list for a JID with no lines, so the joined result is "".
        final List<String> strList = XmppShell.getJidInputMap().get(jid);
        return Joiner.on("\n").join(strList).trim();
    }

    @Hidden
    public static boolean isInMidStatement(final String jid) {
        // True while any non-blank buffered text exists for the JID, meaning a "{" block is still
        // open.
        return XmppShell.getInputForJid(jid).trim().length() > 0;
    }
}
