/*
 * MXBean contract for root operations, implemented by RootOperationsMBean. Each method becomes a
 * JMX operation, and the methods that change users, groups or XMPP accounts declare
 * OperationsException for failed statements.
 */
package com.talbetor.mbeans.admin;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface RootOperationsMXBean {
    void wall(String msg);

    boolean hasUser(String name);

    /**
     * All five values are passed as plain strings.
     */
    void newUser(String userName, String password, String groupName, String jid, String email)
        throws OperationsException;

    void deleteUser(String name)
        throws OperationsException;

    boolean hasGroup(String name);

    void newGroup(String name, String domain)
        throws OperationsException;

    void deleteGroup(String name)
        throws OperationsException;

    void newXmppAccount(final String jid, final String first, final String last, final String password)
        throws OperationsException;

    void deleteXmppAccount(String jid, String password)
        throws OperationsException;

    void shutdown(int secs);
}
