/*
 * Declares the JMX operations for managing MBean server groups: count, list as records or text,
 * create, check and delete by name, plus notification metadata.
 */
package com.talbetor.mbeans.mbeans.mbeanservergroups;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface MBeanServerGroupAdminMXBean {

    int getGroupCount();

    MBeanServerGroupAdminMBean.Data[] getGroups();

    String[] getGroupsAsText();

    void newGroup(String name)
            throws OperationsException;

    boolean hasGroup(String name)
            throws OperationsException;

    void deleteGroup(String group)
            throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
