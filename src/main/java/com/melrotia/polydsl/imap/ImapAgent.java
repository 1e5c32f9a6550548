/*
 * Watches a mailbox folder over IMAPS and passes each message, both those already present and
 * those that arrive later, to the registered listeners as a MessageWrapper. runAction repeatedly
 * connects, processes the existing mail and then waits, using IMAP IDLE when the server accepts it
 * and polling otherwise. After each monitoring attempt ends, it pauses 60 seconds before
 * reconnecting. A listener can mark a message for deletion, after which the agent flags the
 * message deleted and expunges the folder. The session, store and folder fields are replaced on
 * each reconnect and shared with stopAction, which wakes a pending idle call and closes the folder
 * and then the store.
 */
package com.melrotia.polydsl.imap;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.shell.AbstractAgent;
import com.melrotia.util.MissingRequiredPropertyException;
import com.melrotia.util.Utils;
import com.melrotia.util.properties.ServerProperties;
import com.sun.mail.imap.IMAPFolder;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImapAgent
        extends AbstractAgent {

    /**
     * Callback for each message seen. Setting the wrapper's deletion mark inside onNewMessage is
     * what makes the agent delete the message.
     */
    public static interface ImapMesssageEvent {
        abstract void onNewMessage(final MessageWrapper messageWrapper);
    }

    private static final Log logger = LogFactory.getLog(ImapAgent.class);
    /**
     * Listeners in registration order, starting with the one passed to the constructor.
     */
    private final List<ImapMesssageEvent> eventList = Lists.newArrayList();
    /**
     * The session, store and folder stay null until monitorFolder first runs and are replaced on
     * each attempt; stopAction and closeStore check them for null.
     */
    private Session session = null;

    private Store store = null;

    private Folder folder = null;

    private final String host;

    private final String username;

    private final String password;

    /**
     * Only stores the settings and the first listener; no connection is made until runAction calls
     * monitorFolder.
     */
    public ImapAgent(final String host,
                     final String username,
                     final String password,
                     final ImapAgent.ImapMesssageEvent event) {
        this.host = host;
        this.username = username;
        this.password = password;

        this.addMessageEventListener(event);
    }

    private Session getSession() {
        return session;
    }

    private String getHost() {
        return host;
    }

    private String getPassword() {
        return password;
    }

    private Store getStore() {
        return store;
    }

    private String getUsername() {
        return username;
    }

    private List<ImapMesssageEvent> getEventList() {
        return eventList;
    }

    public MimeMessage getMimeMessage(final String fromEmail,
                                      final String fromName,
                                      final String to,
                                      final Date sentDate,
                                      final String subject,
                                      final String body) throws MessagingException {
        // Builds an outgoing message bound to whatever session the last connection fetched, which
        // is null before the first one. The headers are set in the anonymous subclass's
        // initializer, so an unsupported encoding in the sender name comes out of this method as
        // MessagingException. The subject is encoded as UTF-8.
        return new MimeMessage(this.getSession()) {
            {
                try {
                    setFrom(new InternetAddress(fromEmail, fromName));
                } catch (final UnsupportedEncodingException e) {
                    throw new MessagingException("Encoding problem - " + e.getMessage());
                }

                setRecipients(Message.RecipientType.TO, new InternetAddress[]{new InternetAddress(to)});
                setSentDate(sentDate);
                setSubject(subject, Charsets.UTF_8.name());
                setText(body);
            }
        };
    }

    private Folder getFolder() {
        return folder;
    }

    public void addMessageEventListener(final ImapMesssageEvent event) {
        eventList.add(event);
    }

    /**
     * Listeners run synchronously in order. An exception from one skips the rest, and during
     * monitorFolder's scan of existing mail it ends that connection attempt.
     */
    public void notifyNewMessageListeners(final MessageWrapper msg) {
        for (final ImapMesssageEvent event : this.eventList) {
            event.onNewMessage(msg);
        }
    }

    /**
     * Permanently removes the messages flagged DELETED. A failure is only logged, so processing
     * continues.
     */
    private void expungeFolder() {
        try {
            this.getFolder().expunge();
        } catch (final MessagingException e) {
            logger.error(e);
        }
    }

    @Override
    protected void runAction() {
        // Each monitorFolder call returns on failure or once the latch count reaches zero, then
        // the loop pauses 60 seconds, passing the run latch to the sleep, before trying again.
        while (getRunLatch().getCount() > 0) {
            monitorFolder("Inbox");
            logger.info("Pausing 60 seconds before reconnecting to IMAP Inbox...");
            Utils.secondsOfSleep(this.getRunLatch(), 60);
        }
    }

    @Override
    protected void stopAction() {

        // Interrupt the idle() using a NoOp
        try {
            if (this.getFolder() != null) {
                this.getFolder().getMessageCount();
            }
        } catch (final MessagingException e) {
            logger.error("Interrupting idle call", e);
        }

        // Wait for idle to pickup the NoOp
        Utils.secondsOfSleep(1);

        try {
            // An IMAPFolder is closed with forceClose, which doesn't wait for the server; other
            // folder types use close(true), which also expunges flagged messages.
            if (this.getFolder() != null && this.getFolder() instanceof IMAPFolder) {
                final IMAPFolder f = (IMAPFolder) this.getFolder();
                f.forceClose();
            }
            else if (this.getFolder() != null) {
                this.getFolder().close(true);
            }
        } catch (final MessagingException e) {
            logger.error("Closing folder", e);
        }

        // The store is closed after its folder.
        closeStore();
    }

    private void closeStore() {
        try {
            if (this.getStore() != null) {
                this.getStore().close();
            }
        } catch (final MessagingException e) {
            logger.error("Closing mail store", e);
        }
    }


    private void monitorFolder(final String folderName) {
        logger.info(String.format("Starting to monitor %s folder.", folderName));

        try {
            // Release the previous connection before opening a new one
            try {
                if (this.getFolder() != null && this.getFolder().isOpen()) {
                    // close(false) leaves any flagged messages unexpunged.
                    this.getFolder().close(false);
                }
            } catch (final MessagingException e) {
                logger.error("Closing folder", e);
            }
            closeStore();

            // A fresh session is fetched on each attempt. A MissingRequiredPropertyException here
            // or later ends the whole process in the Throwable handler below.
            this.session = ServerProperties.getMailSession();

            // Connect to the mail store
            this.store = this.getSession().getStore("imaps");
            this.store.connect(getHost(), getUsername(), getPassword());

            // Get the folder
            this.folder = this.getStore().getFolder(folderName);
            // A missing folder is raised as a MessagingException, so it is logged and runAction
            // retries after its pause.
            if (this.getFolder() == null
                    || !this.getFolder().exists()) {
                throw new MessagingException("Missing folder: " + folderName);
            }

            // Read-write access is needed because listener decisions lead to messages being
            // flagged deleted and the folder expunged.
            this.getFolder().open(Folder.READ_WRITE);

            // Add messageCountListener to listen for new messages
            this.getFolder().addMessageCountListener(new MessageCountAdapter() {

                @Override
                public void messagesAdded(final MessageCountEvent ev) {
                    // Newly arrived messages go through the same listener path as the initial
                    // batch. A failed delete here is only logged, and the folder is expunged after
                    // every event even when nothing was deleted.
                    for (final Message msg : ev.getMessages()) {
                        final MessageWrapper wrapper = new MessageWrapper(msg);
                        notifyNewMessageListeners(wrapper);
                        if (wrapper.isMarkedForDeletion()) {
                            try {
                                wrapper.deleteMessage();
                            } catch (final MessagingException e) {
                                logger.error(e);
                            }
                        }
                    }
                    expungeFolder();
                }
            });

            // Every message already in the folder is passed to the listeners, and the folder is
            // expunged once at the end, only if something was deleted.
            final Message[] msgs = this.getFolder().getMessages();
            logger.info("Found " + msgs.length + " existing messages");

            boolean msgDeleted = false;

            for (final Message msg : msgs) {
                final MessageWrapper wrapper = new MessageWrapper(msg);
                notifyNewMessageListeners(wrapper);
                if (wrapper.isMarkedForDeletion()) {
                    // Unlike the event path, a failed delete here is not caught, so it ends this
                    // attempt.
                    wrapper.deleteMessage();
                    msgDeleted = true;
                }
            }

            if (msgDeleted)
                expungeFolder();

            // Probe whether the server supports IDLE
            boolean supportsIdle = false;
            // The first idle call also serves as the capability probe. If it returns normally,
            // IDLE is used from then on; any other MessagingException switches to polling.
            try {
                if (this.getFolder() instanceof IMAPFolder) {
                    final IMAPFolder f = (IMAPFolder) this.getFolder();
                    f.idle();
                    supportsIdle = true;
                }
            } catch (final FolderClosedException e) {
                // A closed folder means the connection is gone, so the attempt is abandoned rather
                // than falling back to polling.
                throw e;
            } catch (final MessagingException e) {
                supportsIdle = false;
            }

            while (this.getRunLatch().getCount() > 0) {
                if (supportsIdle && this.getFolder() instanceof IMAPFolder) {
                    logger.info("Entering IDLE state...");
                    final IMAPFolder f = (IMAPFolder) this.getFolder();
                    // idle returns when the server reports a change, or when another call on the
                    // folder, such as stopAction's getMessageCount, interrupts it.
                    f.idle();

                    logger.info("IDLE done -- Pausing 10 seconds...");
                    Utils.secondsOfSleep(this.getRunLatch(), 10);
                }
                else {
                    logger.info("Pausing 60 seconds before reconnecting to IMAP server...");
                    Utils.secondsOfSleep(this.getRunLatch(), 60);
                    // Without IDLE, asking for the message count every 60 seconds lets the server
                    // report new mail, which fires the count listener.
                    this.getFolder().getMessageCount();
                }
            }
        } catch (final MessagingException e) {
            logger.error("Failed in ImapAgent.run()", e);

        } catch (final Throwable e) {
            logger.error("Throwable in ImapAgent.run()", e);

            // A missing required property ends the JVM with status 1 instead of letting runAction
            // retry.
            if (e instanceof MissingRequiredPropertyException)
                System.exit(1);

        } finally {
            logger.info("Stopped monitoring the " + folderName + " folder.");
        }
    }

}
