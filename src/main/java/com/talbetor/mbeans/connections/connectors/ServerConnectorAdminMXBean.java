/*
 * JMX management interface for the server connector admin: a connector count, the connector list
 * as Data rows or text, and notification metadata.
 */
package com.talbetor.mbeans.connections.connectors;

import com.talbetor.mbeans.connections.ConnectorAdminMBean;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
public interface ServerConnectorAdminMXBean {
    int getServerConnectorCount();

    ConnectorAdminMBean.Data[] getServerConnectors();

    String[] getServerConnectorsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
