/*
 * Runs DSL statements that arrive by email and mails the results back to the sender. The IMAP
 * agent built in init calls onNewMessage for each message. That callback finds the user from the
 * reply-to address and tries four readings of the message through attemptParse until one succeeds.
 * It then builds a quoted reply with sendMsg, and finally marks the message for deletion. Shells
 * are made only through newDefaultShell, which getShellMBean uses, so init always runs before the
 * agent is registered.
 */
package com.talbetor.shell;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.imap.ImapAgent;
import com.melrotia.polydsl.imap.MessageWrapper;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.io.UnsupportedEncodingException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImapShell
        extends DslShell {
    private static final Log logger = LogFactory.getLog(ImapShell.class);

    private static final String newline = System.getProperty("line.separator");

    /**
     * Stays null until init builds the agent; getAgent hands this field to addAgent.
     */
    private ImapAgent agent = null;

    /**
     * Reads the IMAP host and credentials from DslConfig. The private constructor does no setup,
     * so every shell gets its agent here.
     */
    private static DslShell newDefaultShell() {
        final ImapShell shell = new ImapShell();
        return shell.init(DslConfig.getImapHost(),
                          DslConfig.getImapUsername(),
                          DslConfig.getImapPassword());
    }

    private ImapShell() {
    }

    private ImapShell init(final String host, final String username, final String password) {
        // The callback runs once per new message, and every outcome ends in the finally block that
        // marks the message for deletion.
        agent = new ImapAgent(host, username, password, new ImapAgent.ImapMesssageEvent() {
            @Override
            public void onNewMessage(final MessageWrapper msg) {
                try {
                    final UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
                    User user = null;
                    try {
                        // An unknown reply-to address becomes a MessagingException. It is logged
                        // as an error and no reply is sent, because sendMsg needs a user.
                        user = userAdmin.getUserByEmail(msg.getReplyTo());
                    }
                    catch (StatementException e) {
                        final String mesg = "Unknown sender of email:\n " + msg;
                        throw new MessagingException(mesg);
                    }

                    // Try the subject first, then progressively looser readings of the body
                    if (!attemptParse(user, "subject", msg.getSubject(), true)
                            && !attemptParse(user, "body", msg.getBody(), true)
                            && !attemptParse(user, "trimmed body", msg.trimSpace(msg.getBody()), true)
                            && !attemptParse(user, "partial body", msg.getBody(), false)) {
                        // When all four readings fail, a reply is still sent with whatever output
                        // the last attempt left in the session. The StatementException that
                        // follows is only logged at info level.
                        sendMsg(user, msg);
                        final String mesg = "Could not parse email:\n " + msg;
                        throw new StatementException(mesg);
                    }
                    sendMsg(user, msg);
                }
                catch (MessagingException e) {
                    logger.error(e);
                    e.printStackTrace();
                }
                catch (StatementException e) {
                    logger.info(e);
                }
                finally {
                    // Runs after success and after each caught failure, so a message is never
                    // processed twice even when it was not understood.
                    msg.setMarkedForDeletion();
                }
            }
        });
        addAgent(getAgent());

        return this;
    }

    private ImapAgent getAgent() {
        return agent;
    }

    /**
     * Evaluates in the user's own session context, so state carries over between that user's
     * emails. appendEOF is false only for the "partial body" reading. The result is the session
     * IO's success flag as it stands after evaluation.
     */
    private boolean attemptParse(final User user, final String desc, final String input, final boolean appendEOF)
            throws MessagingException {
        logger.info("Trying to parse " + desc + ": " + input);
        final DslSessionContext sessionContext = user.getUserSessionContext();
        sessionContext.getGrammar()
                      .evaluateSingleLine(sessionContext, input, true, true, appendEOF);
        return sessionContext.getSessionIO().hadSuccess();
    }

    private void sendMsg(final User user, final MessageWrapper msg)
            throws MessagingException {
        logger.info("Sending email response to " + msg.getReplyTo());

        // The last evaluated input is split on CRLF, LF, CR, U+2028, U+2029, U+0085 or form feed,
        // with CRLF tried first so it counts as one break. For example, "a\r\nb" becomes the
        // quoted lines ">a" and ">b".
        final String[] split = user.getUserSessionContext().getSessionIO().getInput().split("\r\n|[\n\r\u2028\u2029\u0085\f]");
        final PrintString ps = new PrintString();
        for (final String str : split) {
            ps.print(">" + str + newline);
        }
        final String indented = ps.toString();

        final String content = "In response to:\n\n" + indented + "\n" + "Results:\n\n"
                               + user.getUserSessionContext().getSessionIO().toString();

        // reply(false) addresses only the sender, not every recipient of the original.
        final Message reply = msg.getMessage().reply(false);
        try {
            reply.setFrom(new InternetAddress(DslConfig.getImapFromEmail(), DslConfig.getImapFromName()));
        }
        catch (UnsupportedEncodingException e) {
            final String mesg = "Encoding problem - " + e.getMessage();
            // InternetAddress throws UnsupportedEncodingException when the display name cannot be
            // encoded. It is rethrown as MessagingException so onNewMessage logs it like any mail
            // failure.
            throw new MessagingException(mesg);
        }
        reply.setText(content);

        Transport.send(reply);

        logger.info("Sent email response to " + msg.getReplyTo());

        logger.info("Sleeping 5 secs...");

        // Blocks the calling thread for five seconds after every reply that is sent.
        Utils.secondsOfSleep(5);
    }

    /**
     * Each call builds a fresh shell with its own IMAP agent and registers it under the name from
     * getJmxServiceName("com.talbetor"). It then returns an MXBean proxy to that name, with
     * notification support turned on by the final true.
     */
    public static DslShellMXBean getShellMBean()
            throws Exception {
        final MBeanServer platform = ServerBridgeConnection.getSingleton().getPlatformMBeanServer();
        final DslShell shell = ImapShell.newDefaultShell();
        shell.registerMBean(platform, shell.getJmxServiceName("com.talbetor"));

        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.talbetor"));
        return JMX.newMXBeanProxy(platform, objectName, DslShellMXBean.class, true);
    }
}
