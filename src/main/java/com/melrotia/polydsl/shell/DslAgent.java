package com.melrotia.polydsl.shell;

/**
 * A shell's way in (console, SSH, IMAP, XMPP): the shell runs it and stops it.
 */
public interface DslAgent
        extends Runnable {
    void stop();
}
