/*
 * Wraps one javax.mail Message with helpers that read the sender, subject and plain-text body and
 * that recognise automated mail that should not get a reply. It also carries a listener's request
 * to delete the message. The address getters fall back or throw MessagingException when headers
 * are missing, while body extraction returns "" for content with no plain text. The deletion mark
 * is only a flag: the IMAP agent reads it after notifying listeners and then calls deleteMessage.
 */
package com.melrotia.polydsl.imap;

import com.google.common.base.Strings;
import com.melrotia.util.Utils;

import java.io.IOException;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;

public class MessageWrapper {
    final  Message message;
    /**
     * One-way flag; once set, it can't be cleared.
     */
    private boolean markedForDeletion = false;

    /**
     * Number of consecutive blank lines at which trimSpace stops copying text.
     */
    private static final int MAXEMPTYLINES = 2;

    public MessageWrapper(final Message message) {
        this.message = message;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion() {
        this.markedForDeletion = true;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Lower-cases the sender, the reply address and the subject, and rejects the message when
     * Utils.matches reports a hit against the bounce and no-reply markers. It also rejects a
     * subject containing both "delivery" and "fail", such as "Delivery Status Notification
     * (Failure)". A message with no From address throws inside getFrom and so counts as not
     * answerable.
     */
    public boolean isAnswerable() {
        try {
            final String from = this.getFrom()
                                    .toLowerCase();
            final String replyTo = this.getReplyTo()
                                       .toLowerCase();
            final String subject = this.getSubject()
                                       .toLowerCase();

            final String[] duds = {"postmaster", "mailer-daemon", "undeliverable", "noreply", "no-reply"};

            if (Utils.matches(from, duds))
                return false;

            if (Utils.matches(replyTo, duds))
                return false;

            if (Utils.matches(subject, duds))
                return false;

            if (subject.contains("delivery") && subject.contains("fail"))
                return false;

        } catch (final MessagingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean isPlainText() throws MessagingException {
        return this.getMessage()
                   .isMimeType("text/plain");
    }

    public boolean isMultipart() throws MessagingException {
        return this.getMessage()
                   .isMimeType("multipart/*");
    }

    /**
     * Uses the first Reply-To address, otherwise the first From address, as rendered by
     * Address.toString, so a display name may be included. Throws when neither gives any text.
     */
    public String getReplyTo() throws MessagingException {
        if (this.getMessage()
                .getReplyTo() != null && this.getMessage()
                .getReplyTo().length > 0) {
            final String replyTo = this.getMessage()
                                       .getReplyTo()[0].toString();
            if (!Strings.isNullOrEmpty(replyTo))
                return replyTo;
        }

        if (this.getMessage()
                .getFrom() != null && this.getMessage()
                .getFrom().length > 0) {
            final String from = this.getMessage()
                                    .getFrom()[0].toString();
            if (!Strings.isNullOrEmpty(from))
                return from;
        }

        throw new MessagingException("No ReplyTo address found");
    }

    public String getFrom() throws MessagingException {
        if (this.getMessage()
                .getFrom() != null && this.getMessage()
                .getFrom().length > 0) {
            final String from = this.getMessage()
                                    .getFrom()[0].toString();
            if (!Strings.isNullOrEmpty(from))
                return from;
        }

        throw new MessagingException("No From address found");
    }

    /**
     * A missing subject becomes "", so callers can lower-case it without a null check.
     */
    public String getSubject() throws MessagingException {
        final String subject = this.getMessage()
                                   .getSubject();
        return (subject != null) ? subject : "";
    }

    /**
     * The lines are joined with no separator, so "a\nb" becomes "ab". Copying stops after
     * MAXEMPTYLINES consecutive blank lines; for example, "hi\n\n\nold quote" splits into hi, "",
     * "", "old quote", the count reaches 2 on the second blank line, and the result is "hi". CRLF
     * is tried before the single characters, so it counts as one break.
     */
    public String trimSpace(final String text) {
        // Split up any string with lines, including those ending with
        // "\f", "\u0085", "\u2028", "\u2029"
        final String[] split = text.trim()
                                   .split("\r\n|[\n\r\u2028\u2029\u0085\f]");
        final StringBuilder sbuf = new StringBuilder();

        int cnt = 0;

        for (final String line : split) {
            sbuf.append(line);

            cnt = (line.trim()
                       .length() > 0) ? 0 : cnt + 1;

            if (cnt >= MAXEMPTYLINES)
                break;
        }

        return sbuf.toString()
                   .trim();
    }

    /**
     * Returns the whole message if it is text/plain, or the first text/plain part of a multipart,
     * looking into nested multiparts. Anything else, or a read failure, gives "".
     */
    public String getBody() throws MessagingException {

        try {
            if (this.isPlainText()) {
                return (String) this.getMessage()
                                    .getContent();
            }
            else if (this.isMultipart()) {
                final String text = getPlainText((Multipart) this.getMessage()
                                                                .getContent());
                if (text != null)
                    return text;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A depth-first search over the parts in order that returns the first text/plain part found.
     * For mixed[alternative[plain, html], attachment], it returns the plain part inside the nested
     * alternative, and it gives null when no text/plain part exists anywhere.
     */
    private static String getPlainText(final Multipart mp) throws MessagingException, IOException {
        for (int i = 0; i < mp.getCount(); i++) {
            final BodyPart part = mp.getBodyPart(i);
            if (part.isMimeType("text/plain"))
                return (String) part.getContent();
            if (part.isMimeType("multipart/*")) {
                final String text = getPlainText((Multipart) part.getContent());
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    /**
     * Only sets the DELETED flag, and only if it is not already set; the message is removed only
     * when the folder is later expunged.
     */
    public void deleteMessage() throws MessagingException {
        if (!this.getMessage()
                 .isSet(Flags.Flag.DELETED))
            this.getMessage()
                .setFlag(Flags.Flag.DELETED, true);
    }

    @Override
    public String toString() {
        // A message without any reply address prints a fixed text, and a body with no plain text
        // prints as "".
        try {
            return new StringBuilder().append("ReplyTo: ")
                                      .append(this.getReplyTo())
                                      .append("\n")
                                      .append("Subject: ")
                                      .append(this.getSubject())
                                      .append("\n")
                                      .append("Body: ")
                                      .append(this.getBody())
                                      .append("\n")
                                      .toString();
        } catch (final MessagingException e) {
            return "Problem with email msg";
        }
    }
}
