/*
 * A read-only MXBean giving the user group count, the group rows and their text forms.
 */
package com.talbetor.mbeans.admin;

import javax.management.MXBean;

@MXBean
public interface UserGroupAdminMXBean {
    int getUserGroupCount();

    UserGroupAdminMBean.Data[] getUserGroups();

    String[] getUserGroupsAsText();
}
