/*
 * Publishes the user groups of a UserGroupAdmin over JMX in the same way that UserAdminMBean
 * publishes users. It gives a count, Data rows of group and domain name, and the toString text of
 * each group. Each call rereads the admin's name-map values and maps them through a shared static
 * transformer.
 */
package com.talbetor.mbeans.admin;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

public class UserGroupAdminMBean
    extends AdminMBean
    implements UserGroupAdminMXBean {

    /**
     * Each UserGroup maps to one Data holding its name and its domain name.
     */
    private static final ValueTransformer<UserGroup, Data> dataTransformer =
        ValueTransformer.newValueTransformer(new Function<UserGroup, Data>() {
            @Override
            public Data apply(final UserGroup userGroup) {
                return new Data(userGroup.getName(), userGroup.getDomainName());
            }
        });
    private static final ValueTransformer<UserGroup, String> textTransformer =
        ValueTransformer.newValueTransformer(new Function<UserGroup, String>() {
            @Override
            public String apply(final UserGroup userGroup) {
                return userGroup.toString();
            }
        });

    public UserGroupAdminMBean(final UserGroupAdmin userGroupAdmin) {
        super(userGroupAdmin);
    }

    @Override
    protected String getMBeanType() {return "UserGroupAdmin";}

    /**
     * This count is read apart from the collection, so it reflects the admin's state at that call
     * only.
     */
    @Override
    public int getUserGroupCount() {return getShellAdmin().getCount();}

    @Override
    public Data[] getUserGroups() {
        // The generic cast is fixed by the target type here. It fails with ClassCastException if
        // the wrapped admin is not a UserGroupAdmin.
        final UserGroupAdmin userGroupAdmin = getShellAdmin();
        final Collection<UserGroup> userGroups = userGroupAdmin.getNameMapValues();
        return dataTransformer.transform(userGroups, Data.class);
    }

    @Override
    public String[] getUserGroupsAsText() {
        final UserGroupAdmin userGroupAdmin = getShellAdmin();
        final Collection<UserGroup> userGroups = userGroupAdmin.getNameMapValues();
        return textTransformer.transform(userGroups, String.class);
    }

    public static class Data {
        private final String groupName;
        private final String domainName;

        /**
         * The names match the getters getGroupName and getDomainName, which lets the MXBean
         * framework construct Data from composite data.
         */
        @ConstructorProperties({"groupName", "domainName"})
        public Data(final String groupName, final String domainName) {
            this.groupName = groupName;
            this.domainName = domainName;
        }

        public String getGroupName() {return this.groupName;}

        public String getDomainName() {return this.domainName;}
    }
}
