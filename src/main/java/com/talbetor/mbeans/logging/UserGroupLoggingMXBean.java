/*
 * Adds the group's name and domain and its notification metadata, as objects and text, to the
 * logging interface.
 */
package com.talbetor.mbeans.logging;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
public interface UserGroupLoggingMXBean
        extends LoggingMXBean {

    String getGroupName();

    String getGroupDomainName();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();

}
