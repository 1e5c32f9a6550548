/*
 * Keeps the registry of user groups, loads them from the usergroups table and looks them up by
 * name or id. Its name and id maps are filled by each UserGroup's constructor-complete listener.
 * So creation and loading only build groups, and deletion runs through the group's delete event.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.admin.UserGroupAdminMBean;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserGroupAdmin
        extends DsjiShellAdmin<UserGroup> {
    private static final Log logger = LogFactory.getLog(UserGroupAdmin.class);

    private final UserGroupAdminMBean userGroupAdminMBean = new UserGroupAdminMBean(this);

    @Hidden
    public UserGroupAdmin() {
    }

    @Hidden
    public UserGroup newGroup(final String name,
                              final String domain) throws StatementException {
        // The uniqueness check, insert and registration all happen inside the UserGroup
        // constructor.
        return new UserGroup(name, domain);
    }

    @Hidden
    public UserGroupAdminMBean getUserGroupAdminMBean() {
        return userGroupAdminMBean;
    }

    @Hidden
    public UserGroup[] getUserGroups() {
        final Collection<UserGroup> userGroupList = getNameMapValues();
        // Returns a new array holding the name-map values.
        return userGroupList.toArray(new UserGroup[userGroupList.size()]);
    }

    private Collection<UserGroup> getGroups() {
        return getNameMapValues();
    }

    @Hidden
    public Integer getGroupCount() {
        return getNameMapSize();
    }

    @Hidden
    public UserGroup getUserGroup(final String name) throws StatementException {
        return getFromNameMap(name);
    }

    @Hidden
    public UserGroup getGroupById(final long groupId) throws StatementException {
        // Linear scan. User.init(false) depends on this finding the group, so a group must be
        // registered before its users are loaded.
        for (final UserGroup userGroup : getGroups()) {
            if (userGroup.getUserGroupId() == groupId)
                return userGroup;
        }

        throw new StatementException("UserGroup ID " + groupId + " not found.");
    }

    @Hidden
    public void deleteUserGroup(final String name) throws StatementException {
        deleteUserGroup(getFromNameMap(name));
    }

    @Hidden
    public void deleteUserGroup(final UserGroup userGroup) throws StatementException {
        Utils.checkNotNull(userGroup, "Group");
        // The group's delete listener removes it from the maps, deletes its row, unregisters its
        // MBeans and releases its MBean server; the group's users are not touched here.
        userGroup.fireDeleteEvent();
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            // Each group's init(false) builds its context and MBeans and fires the event that
            // registers it. A group that fails is logged and skipped, and its users' later
            // getGroupById calls will throw.
            final List<UserGroup> userGroupList = session.newObjectQuery(UserGroup.class, true)
                    .execute("select * from usergroups");

            for (final UserGroup userGroup : userGroupList) {
                try {
                    userGroup.init(false);
                    logger.info(userGroup + " retrieved.");
                } catch (StatementException e) {
                    logger.error(getRetrieveError(userGroup, e), e);
                }
            }
        } catch (SQLException e) {
            logger.error("Error retrieving Group data - " + e.getMessage());
        } finally {
            // Runs on every path, including when the query throws.
            Session.close(session);
        }
    }
}
