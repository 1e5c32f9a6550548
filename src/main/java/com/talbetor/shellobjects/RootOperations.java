/*
 * Carries out administrative shell commands for one user: broadcasting a wall message, shutting
 * the server down, and creating or deleting user groups, users and XMPP accounts. Group and user
 * changes go through the admins reached from the ServerBridgeConnection singleton. The instance
 * methods print to the running session's output and then record that text in the acting user's
 * log. The static overloads take the output sink directly, so they can run without a
 * RootOperations. Each create or delete first checks whether the name exists, and a clash is
 * reported by throwing StatementException rather than through a return value.
 */
package com.talbetor.shellobjects;

import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.admin.RootOperationsMBean;
import com.talbetor.shell.XmppShell;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public class RootOperations {
    private static final Log logger = LogFactory.getLog(RootOperations.class);
    private final User user;
    /**
     * Built during field initialization and handed this instance, which happens before the
     * constructor body assigns user, so the RootOperationsMBean constructor sees user still unset.
     */
    private final RootOperationsMBean rootOperationsMBean = new RootOperationsMBean(this);

    @Hidden
    public RootOperations(User user) {
        this.user = user;
    }

    public RootOperationsMBean getRootOperationsMBean() {
        return rootOperationsMBean;
    }

    @Hidden
    public User getUser() {
        return this.user;
    }

    @Hidden
    public DsjiSessionContext getUserContext() {
        // The session context is read from the user given at construction on every call, so
        // execution IO always reflects that user's current session.
        return this.getUser().getUserSessionContext();
    }

    @Hidden
    public String[] getXmppUsers() {
        return null;
    }

    /**
     * Output sink for the running command; the instance newGroup and newUser print here, then copy
     * the printed text into the user log.
     */
    private SessionIO getExecutionIO() throws StatementException {
        return this.getUserContext().getSessionIO();
    }

    /**
     * Steps run in a fixed order: every user group is notified through its server MBean, XMPP and
     * beacon subscribers get the same text through wall, and the calling thread then pauses via
     * Utils.secondsOfSleep before stopping the server. For secs = 30 the text reads "TalbeTor
     * server is going down in 30 seconds." and the stop comes only after that pause.
     */
    public void shutdown(int secs) {
        // Notify clients of planned shutdown
        final String msg = String.format("TalbeTor server is going down in %d seconds.", secs);
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();

        // Notify clients
        for (final UserGroup userGroup : userGroupAdmin.getUserGroups())
            userGroup.getTalbeTorServerMBean().notifyOfShutdown(secs, msg);

        // Broadcast wall to XMPP subscribers
        this.wall(msg);

        // Wait for users to get the message
        Utils.secondsOfSleep(secs);

        // Shutdown server
        TalbeTorServer.getSingleton().stop();
    }

    /**
     * The message goes once to the XMPP shell, then once to the beacon subscribers of each user
     * group's session context.
     */
    public void wall(String msg) {
        // Broadcast wall to XMPP subscribers
        XmppShell.getSingleton().wall(msg);

        // Broadcast wall to JMX subscribers
        final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        // Each group has its own beacon admin, so the loop is needed to reach the subscribers of
        // every group; with no groups, only the XMPP broadcast above happens.
        for (final UserGroup userGroup : userGroupAdmin.getUserGroups()) {
            final GroupSessionContext groupCtx = userGroup.getGroupSessionContext();
            groupCtx.getBeaconAdmin().wallSubscribers(msg);
        }
    }

    /**
     * Passes the session output to the static overload, then logs that output's text at Info in
     * the acting user's log.
     */
    public UserGroup newGroup(String name, String domain) throws StatementException {
        PrintString out = this.getExecutionIO().getOutput();
        UserGroup userGroup = newGroup(out, name, domain);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, out.toString());
        return userGroup;
    }

    /**
     * A duplicate name throws StatementException naming the existing group and leaves the admin
     * unchanged. On success, "<group> created." is printed with no line break.
     */
    public static UserGroup newGroup(PrintString out, String name, String domain) throws StatementException {
        UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        if (userGroupAdmin.containsName(name)) {
            UserGroup userGroup = userGroupAdmin.getFromNameMap(name);
            throw new StatementException(userGroup + " already exists.");
        }
        UserGroup userGroup = userGroupAdmin.newGroup(name, domain);
        out.printf("%s created.", userGroup);
        return userGroup;
    }

    public boolean hasGroup(String name) {
        UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        return userGroupAdmin.containsName(name);
    }

    /**
     * A missing name throws before any change, so deleteUserGroup only ever sees names that exist;
     * the log entry quotes the name as given.
     */
    public void deleteGroup(String name) throws StatementException {
        UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
        if (!userGroupAdmin.containsName(name)) {
            throw new StatementException(name + " does not exist.");
        }
        userGroupAdmin.deleteUserGroup(name);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, String.format("UserGroup %s deleted.", Utils.quote(name)));
    }

    // XMPP Connections

    public void newXmppAccount(final String jid,
                               final String first,
                               final String last,
                               final String password) throws StatementException {
        // Checks run in order and stop at the first failure: a blank jid, a jid holding "@", a
        // blank first name, then a blank last name.
        if (!Utils.isValidString(jid))
            throw new StatementException("Invalid jid value");

        if (jid.contains("@"))
            throw new StatementException("Jid value cannot contain an \"@\"");


        if (!Utils.isValidString(first))
            throw new StatementException("Invalid first name");

        if (!Utils.isValidString(last))
            throw new StatementException("Invalid last name");

        // The account is created over the admin connection, then added as a roster entry named
        // "first last" on the first XMPP agent's connection. If the second step fails, the account
        // already exists. An XMPPException from either step becomes a StatementException carrying
        // its message. get(0) needs at least one agent; on an empty list it throws
        // IndexOutOfBoundsException, which is not converted.
        try {
            final XmppConnection admin = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
            admin.createAccount(jid, first, last, password);

            final XmppConnection talbetor = XmppShell.getSingleton().getXmppAgents().get(0).getXmppConnection();
            talbetor.createRosterEntry(jid, first + " " + last, null);
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to create XMPP account - " + e.getMessage());
        }
    }

    /**
     * Deletion logs in as the account itself, with its own password, on the admin XMPP host, then
     * deletes the logged-in account through Smack's AccountManager.
     */
    public void deleteXmppAccount(final String jid, final String password) throws StatementException {
        if (!Utils.isValidString(jid))
            throw new StatementException("Invalid jid value");

        if (!Utils.isValidString(password))
            throw new StatementException("Invalid password value");

        if (jid.contains("@"))
            throw new StatementException("Jid value cannot contain an \"@\"");

        try {
            final XmppConnection conn = new XmppConnection(DsjiConfig.getAdminXmppHost(),
                                                           jid,
                                                           password,
                                                           "");
            try {
                // reject_all makes Smack refuse roster subscription requests during this short
                // session. The finally block disconnects whether connect or delete fails.
                conn.connect(Roster.SubscriptionMode.reject_all);
                conn.getXmppConnection().getAccountManager().deleteAccount();
            }
            finally {
                conn.disconnect();
            }
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to delete XMPP account - " + e.getMessage());
        }
    }

    // Users

    public User newUser(final String userName,
                        final String password,
                        final String groupName,
                        final boolean superUser,
                        final String jid,
                        final String email) throws StatementException {
        PrintString out = this.getExecutionIO().getOutput();
        User user = newUser(out, userName, password, groupName, superUser, jid, email);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, out.toString());
        return user;
    }

    /**
     * Same pattern as the static newGroup: an existing user name throws with that user's string
     * form. Otherwise UserAdmin creates the user with all the given fields, and "<user> created."
     * is printed.
     */
    public static User newUser(final PrintString out,
                               final String userName,
                               final String password,
                               final String groupName,
                               final boolean superUser,
                               final String jid,
                               final String email) throws StatementException {
        UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        if (userAdmin.containsName(userName)) {
            User user = userAdmin.getFromNameMap(userName);
            throw new StatementException(user + " already exists.");
        }
        User user = userAdmin.newUser(userName, password, groupName, superUser, jid, email);
        out.printf("%s created.", user);
        return user;
    }

    public boolean hasUser(String name) {
        UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        return userAdmin.containsName(name);
    }

    /**
     * A missing name throws before anything is deleted; the log message quotes the name.
     */
    public void deleteUser(String name) throws StatementException {
        this.getExecutionIO().getOutput();
        UserAdmin userAdmin = ServerBridgeConnection.getSingleton().getUserAdmin();
        if (!userAdmin.containsName(name)) {
            throw new StatementException(name + " does not exist.");
        }
        userAdmin.deleteUser(name);
        this.getUser().addLogEntry(logger, LogLevel.Info, true, String.format("User %s deleted.", Utils.quote(name)));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
