/*
 * Publishes the current users of a UserAdmin over JMX as a count, as an array of Data rows and as
 * an array of text lines. Each getter reads the admin's name-map values anew on every call and
 * converts them with one of two shared static transformers. The Data class is the row type that
 * the MXBean framework maps to composite data.
 */
package com.talbetor.mbeans.admin;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

public class UserAdminMBean
    extends AdminMBean
    implements UserAdminMXBean {

    /**
     * Static and stateless, so every instance shares it. Each User becomes one row holding its
     * name, its group's name and its session start time as a string.
     */
    private static final ValueTransformer<User, Data> dataTransformer =
        ValueTransformer.newValueTransformer(new Function<User, Data>() {
            @Override
            public Data apply(final User user) {
                return new Data(user.getUserName(), user.getUserGroup().getName(),
                                user.getUserSessionContext().getStartTime().toString());
            }
        });
    private static final ValueTransformer<User, String> textTransformer =
        ValueTransformer.newValueTransformer(new Function<User, String>() {
            @Override
            public String apply(final User user) {
                return user.toString();
            }
        });

    public UserAdminMBean(final UserAdmin userAdmin) {
        super(userAdmin);
    }

    @Override
    protected String getMBeanType() { return "UserAdmin";}

    /**
     * The count comes from the admin and is read separately from the collection used by getUsers,
     * so the two can disagree if users change between calls.
     */
    @Override
    public int getUserCount() {return getShellAdmin().getCount();}

    @Override
    public Data[] getUsers() {
        // The target type of the assignment fixes the generic cast in getShellAdmin. If the admin
        // passed to the constructor were not a UserAdmin, this line would throw
        // ClassCastException.
        final UserAdmin userAdmin = getShellAdmin();
        final Collection<User> users = userAdmin.getNameMapValues();
        return dataTransformer.transform(users, Data.class);
    }

    @Override
    public String[] getUsersAsText() {
        final UserAdmin userAdmin = getShellAdmin();
        final Collection<User> users = userAdmin.getNameMapValues();
        return textTransformer.transform(users, String.class);
    }

    public static class Data {
        private final String userName;
        private final String userGroup;
        private final String startTime;

        /**
         * These names must match the getter property names (userName, userGroupName, startTime)
         * for the MXBean framework to rebuild Data. They differ from the field names on purpose.
         */
        @ConstructorProperties({"userName", "userGroupName", "startTime"})
        public Data(final String userName, final String userGroup, final String startTime) {
            this.userName = userName;
            this.userGroup = userGroup;
            this.startTime = startTime;
        }

        public String getUserName() {return this.userName;}

        public String getUserGroupName() {return this.userGroup;}

        public String getStartTime() {return this.startTime;}
    }
}
