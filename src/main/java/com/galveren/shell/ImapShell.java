/*
 * Runs the command grammar as an email service. A single IMAP agent watches the configured
 * mailbox, and each new message is evaluated in the session context looked up by its reply-to
 * address. The subject is tried first, then the body, then the body with whitespace trimmed. The
 * first attempt the session reports as a success is answered by a reply email carrying the session
 * output. Every handled message is marked for deletion, whether it was answered, could not be
 * parsed or failed to send.
 */
package com.galveren.shell;

import com.melrotia.polydsl.config.DslConfig;
import com.melrotia.polydsl.imap.ImapAgent;
import com.melrotia.polydsl.imap.MessageWrapper;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.DslShell;
import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.util.Utils;
import com.galveren.config.GalveRenConfig;
import com.galveren.grammar.GalveRenCommandLineOptions;
import com.galveren.grammar.GalveRenSessionContext;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImapShell
        extends DslShell {
    private static final Log logger = LogFactory.getLog(ImapShell.class);
    /**
     * Set once by init and read by attemptParse to build reply messages, so attemptParse works
     * only after init has run.
     */
    private ImapAgent agent = null;

    public static void main(final String[] argv)
            throws InterruptedException {
        final GalveRenCommandLineOptions options = new GalveRenCommandLineOptions(ImapShell.class, argv);

        // Initialize and get the command line args
        options.processArgs();
        // Build and start the shell, then block the main thread until it terminates.
        final DslShell shell = newDefaultShell();
        shell.start();

        // Wait for termination
        shell.waitForTermination();
    }

    private static DslShell newDefaultShell() {
        ImapShell shell = new ImapShell();
        // Host, username and password are read from DslConfig when the shell is built, so each
        // call yields a new shell with its own agent.
        return shell.init(DslConfig.getImapHost(),
                DslConfig.getImapUsername(),
                DslConfig.getImapPassword());
    }

    private ImapShell() {}

    /**
     * Creates the one IMAP agent with a callback that handles each arriving message, registers it
     * with the shell and returns this for chaining.
     */
    private ImapShell init(final String host,
                           final String username,
                           final String password) {
        agent = new ImapAgent(host,
                username,
                password,
                new ImapAgent.ImapMesssageEvent() {
                    @Override
                    public void onNewMessage(final MessageWrapper msg) {
                        try {
                            // An unanswerable message jumps straight to the catch, which logs its
                            // sender, subject and body; the finally still marks it for deletion.
                            if (!msg.isAnswerable())
                                throw new MessagingException("\nUnanswerable email \nFrom: " + msg
                                        .getFrom() + "\nSubject: " + msg.getSubject() + "\nBody: " + msg
                                        .getBody());

                            // The session context is looked up by the reply-to address, which is
                            // also where any answer is sent.
                            final GalveRenSessionContext context = GalveRenSessionContext.getUser
                                    (msg.getReplyTo());

                            // Try the subject string
                            if (!attemptParse(context, msg, "subject", msg.getSubject()) &&
                                    // Try the body string
                                    !attemptParse(context, msg, "body", msg.getBody()) &&
                                    // Try the trimmed body string
                                    !attemptParse(context, msg, "trimmed body", msg.trimSpace(msg.getBody())))
                                throw new MessagingException("\nCould not parse email \nFrom: " + msg
                                        .getFrom() + "\nSubject: " + msg.getSubject() + "\nBody: " + msg
                                        .getBody());

                        }
                        catch (MessagingException e) {
                            // Exceptions thrown inside attemptParse, including one from
                            // Transport.send, also land here, so a send error is only logged and
                            // is not retried.
                            logger.error(e);
                            e.printStackTrace();
                        }
                        finally {
                            // Make sure we mark it for deletion after whatever happens here
                            msg.setMarkedForDeletion();
                        }
                    }
                });

        addAgent(agent);

        return this;
    }

    /**
     * Evaluates one candidate string in the given session. When the session IO reports success, it
     * mails the session output to the reply-to address under a "Re: " subject and returns true.
     * Otherwise it returns false without sending anything.
     */
    private boolean attemptParse(final DslSessionContext sessionContext, final MessageWrapper msg, final String desc,
                                 final String input)
            throws MessagingException {

        logger.info("Trying " + desc + ": " + input);
        sessionContext.getGrammar()
                .evaluateSingleLine(sessionContext, input, true, false, true);

        if (sessionContext.getSessionIO()
                .hadSuccess()) {
            logger.info("Sending email response to " + msg.getReplyTo());
            // Sender address and name come from DslConfig, and the body is the whole session
            // output as a string.
            MimeMessage mmsg = agent.getMimeMessage(DslConfig.getImapFromEmail(),
                    DslConfig.getImapFromName(),
                    msg.getReplyTo(),
                    Utils.NOW(),
                    "Re: " + msg.getSubject(),
                    sessionContext.getSessionIO()
                            .toString());

            Transport.send(mmsg);
            logger.info("Sent email response to " + msg.getReplyTo());
            // The callback thread blocks for five seconds after each reply it sends, before
            // reporting success.
            logger.info("Sleeping 5 secs...");
            Utils.secondsOfSleep(5);
            return true;
        }
        else
            return false;
    }

    /**
     * Builds a new shell and registers its MBean under the "com.galveren" service name. It
     * returns a proxy through the given connection. The shell it builds is never started here.
     */
    public static DslShellMXBean getShellMBean(final MBeanServerConnection mbsc)
            throws Exception {
        final DslShell shell = newDefaultShell();
        // The same service name is built twice, once to register and once for the ObjectName the
        // proxy targets, so the two must match.
        shell.registerMBean(GalveRenConfig.PLATFORM,
                shell.getJmxServiceName("com.galveren"));
        final ObjectName objectName = new ObjectName(shell.getJmxServiceName("com.galveren"));
        return JMX.newMXBeanProxy(mbsc,
                objectName,
                DslShellMXBean.class,
                true);
    }
}
