/*
 * Declares the JMX operations for one server group: name and description, adding and deleting
 * servers by name, and counting or listing members as records or text.
 */
package com.talbetor.mbeans.mbeans.mbeanservergroups;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface MBeanServerGroupMXBean {

    String getName();

    void addServer(String serverName)
            throws OperationsException;

    void deleteServer(String serverName)
            throws OperationsException;

    int getMBeanServerCount();

    String getDescription();

    MBeanServerGroupMBean.Data[] getMBeanServers();

    String[] getMBeanServersAsText();

}
