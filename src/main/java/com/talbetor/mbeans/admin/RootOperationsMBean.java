/*
 * Exposes root-level shell operations over JMX by forwarding each call to one RootOperations
 * object. Shutdown, broadcast and the lookup checks pass straight through. The create and delete
 * operations catch the StatementException thrown by RootOperations and rethrow it as a
 * javax.management OperationsException, so a remote JMX client needs no application classes to
 * receive the failure. The bean name carries the operating user's name, so each user gets its own
 * registration.
 */
package com.talbetor.mbeans.admin;

import com.talbetor.shellobjects.RootOperations;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.MBeanSupport;

import javax.management.OperationsException;

/**
 * Extends MBeanSupport directly rather than AdminMBean, because the wrapped RootOperations is not
 * handled as a DsjiShellAdmin here.
 */
public class RootOperationsMBean
    extends MBeanSupport
    implements RootOperationsMXBean {

    private final RootOperations rootOperations;

    public RootOperationsMBean(final RootOperations rootOperations) {
        this.rootOperations = rootOperations;
    }

    private RootOperations getRootOperations() { return this.rootOperations; }

    @Override
    protected String getMBeanType() { return "RootOperations"; }

    @Override
    protected String getMBeanName() {
        // For example, a user named "root" yields "RootOperationsMBean-root". This requires
        // getUser() to return a user whenever the name is built.
        return getClass().getSimpleName() + "-" + getRootOperations().getUser().getName();
    }

    /**
     * No exception translation here or in wall, hasGroup and hasUser. Whatever RootOperations
     * throws reaches the JMX caller unchanged.
     */
    @Override
    public void shutdown(final int secs) { getRootOperations().shutdown(secs); }

    @Override
    public void wall(final String msg) { getRootOperations().wall(msg); }

    @Override
    public boolean hasGroup(final String name) {
        return getRootOperations().hasGroup(name);
    }

    @Override
    public void newGroup(final String name, final String domain)
        throws OperationsException {
        try {
            getRootOperations().newGroup(name, domain);
        }
        catch (StatementException e) {
            // Only the message text is carried over. The StatementException itself is not attached
            // as a cause, so its stack trace stays on the server side.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteGroup(final String name)
        throws OperationsException {
        try {
            getRootOperations().deleteGroup(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasUser(final String name) {
        return getRootOperations().hasUser(name);
    }

    @Override
    public void newUser(final String userName,
                        final String password,
                        final String groupName,
                        final String jid,
                        final String email)
        throws OperationsException {
        try {
            // The fourth argument is fixed to false and is not exposed as a JMX parameter.
            getRootOperations().newUser(userName, password, groupName, false, jid, email);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteUser(final String name)
        throws OperationsException {
        try {
            getRootOperations().deleteUser(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void newXmppAccount(final String jid, final String first, final String last, final String password)
        throws OperationsException {
        try {
            getRootOperations().newXmppAccount(jid, first, last, password);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteXmppAccount(final String jid, final String password)
        throws OperationsException {
        try {
            getRootOperations().deleteXmppAccount(jid, password);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }
}
