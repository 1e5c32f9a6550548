/*
 * MXBean contract for session administration: counts, Data arrays and text arrays for all, client
 * and server sessions, plus the notification descriptors and their text form.
 */
package com.talbetor.mbeans.connections.sessions;

import com.talbetor.mbeans.connections.ConnectorAdminMBean;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
public interface SessionAdminMXBean {

    int getAllSessionCount();

    ConnectorAdminMBean.Data[] getAllSessions();

    String[] getAllSessionsAsText();

    int getClientSessionCount();

    ConnectorAdminMBean.Data[] getClientSessions();

    String[] getClientSessionsAsText();

    int getServerSessionCount();

    ConnectorAdminMBean.Data[] getServerSessions();

    String[] getServerSessionsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
