package com.talbetor.mbeans.mbeans.mbeanservers;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

/**
 * Creates, checks and deletes a group's servers by name; admin failures arrive as
 * OperationsException carrying only the message.
 */
@MXBean
public interface MBeanServerAdminMXBean {

    int getServerCount();

    MBeanServerAdminMBean.Data[] getServers();

    String[] getServersAsText();

    void newServer(String name, String url)
            throws OperationsException;

    boolean hasServer(String name)
            throws OperationsException;

    void deleteServer(String name)
            throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
