/*
 * Keeps the registry of user accounts, loads them from the users table at start-up, and answers
 * lookups by name, id, JID and email as well as login checks. The inherited name map is filled by
 * each User's constructor-complete listener, not here. So newUser and initFromDbms only build
 * accounts and rely on that event, and deletion likewise runs through the User's delete event.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.admin.UserAdminMBean;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserAdmin
        extends DsjiShellAdmin<User> {
    private static final Log logger = LogFactory.getLog(UserAdmin.class);

    private final UserAdminMBean userAdminMBean = new UserAdminMBean(this);

    @Hidden
    public UserAdmin() {
    }

    @Hidden
    public User newUser(final String username,
                        final String password,
                        final String groupName,
                        final boolean superUser,
                        final String jid,
                        final String email) throws StatementException {
        // The uniqueness check, insert and registration all happen inside the User constructor.
        return new User(username, password, groupName, superUser, jid, email);
    }

    @Hidden
    public UserAdminMBean getUserAdminMBean() {
        return userAdminMBean;
    }

    @Hidden
    public User[] getUsers() {
        // Returns a new array holding the name-map values, so callers get their own copy.
        final Collection<User> userList = getAllUsers();
        return userList.toArray(new User[userList.size()]);
    }

    @Hidden
    public Collection<User> getAllUsers() {
        return getNameMapValues();
    }

    public Integer getUserCount() {
        return getNameMapSize();
    }

    @Hidden
    public User commandLineLogin(final String username, final String password) throws StatementException {
        // Validation comes first, so an unknown name and a wrong password both produce the same
        // message.
        if (!isValidUserName(username, password))
            throw new StatementException("Invalid username/password");

        return getFromNameMap(username);
    }

    @Hidden
    public User getUser(final String username) throws StatementException {
        return getFromNameMap(username);
    }

    @Hidden
    public User getUserNoError(final String username) {
        return getFromNameMapNoError(username);
    }

    @Hidden
    public User getUserById(final long userId) throws StatementException {
        // Linear scan of all accounts; the first one whose id matches is returned.
        for (final User user : getAllUsers()) {
            if (user.getUserId() == userId)
                return user;
        }

        throw new StatementException("User ID " + userId + " not found.");
    }

    @Hidden
    public User getUserByJid(final String jid) throws StatementException {
        Utils.checkNotNullOrEmpty(jid, "Jid");

        // Both sides are lowercased, so the match ignores case.
        final String lcjid = jid.toLowerCase();

        for (final User user : getUsers()) {
            final String userjid = user.getJid().toLowerCase();
            // A stored JID matches when it is a non-empty prefix of the given JID and one of three
            // things holds: the given JID ends right there, the stored JID ends in "@", or the
            // next character is '/' or '@'. For example, stored "bob@host" matches
            // "Bob@host/phone" (next character '/') but not "bob@hostx" (next character 'x').
            // Stored "bob@" matches any JID starting with "bob@". The first match wins.
            if (!userjid.isEmpty() && lcjid.startsWith(userjid) && (userjid.endsWith("@")
                    || lcjid.length() == userjid.length() || "/@".indexOf(lcjid.charAt(userjid.length())) >= 0))
                return user;
        }

        throw new StatementException("JID " + jid + " not found.");
    }

    @Hidden
    public User getUserByEmail(final String email) throws StatementException {
        Utils.checkNotNullOrEmpty(email, "Email");

        for (final User user : getUsers()) {
            if (email.contains("<") && email.toLowerCase().contains("<" + user.getEmail().toLowerCase() + ">"))
                return user;
            else if (email.equalsIgnoreCase(user.getEmail()))
                return user;
        }

        throw new StatementException("Email " + email + " not found.");
    }

    @Hidden
    public void deleteUser(final String username) throws StatementException {
        deleteUser(getFromNameMap(username));
    }

    @Hidden
    public void deleteUser(final User user) throws StatementException {
        Utils.checkNotNull(user, "User");
        // The User's delete listener removes the account from the maps, deletes its row and
        // unregisters its MBeans.
        user.fireDeleteEvent();
    }

    @Hidden
    public boolean isValidUserName(final String username, final String password) {
        try {
            // An unknown name throws StatementException, which becomes false below; a null
            // password also gives false.
            final User user = getFromNameMap(username);
            // Compared in constant time, so the time taken tells nothing of how much matched
            return password != null && MessageDigest.isEqual(user.getPassword().getBytes(StandardCharsets.UTF_8),
                                                              password.getBytes(StandardCharsets.UTF_8));
        } catch (StatementException e) {
            return false;
        }
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            // Each loaded User holds only its stored columns until init(false) resolves its group
            // and fires the event that registers it. A failure on one account is logged and the
            // remaining accounts are still loaded.
            final List<User> userList = session.newObjectQuery(User.class, true)
                    .execute("select * from users");
            for (final User user : userList) {
                try {
                    user.init(false);
                    logger.info(user + " retrieved.");
                } catch (StatementException e) {
                    logger.error(getRetrieveError(user, e), e);
                }
            }
        } catch (SQLException e) {
            logger.error("Error retrieving User data - " + e.getMessage());
        } finally {
            // Runs on every path, including when the query throws.
            Session.close(session);
        }
    }
}
