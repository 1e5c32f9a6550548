package com.talbetor.mbeans.mbeans.mbeanservers;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

/**
 * Url and Filter are read-write attributes; changes that the server refuses arrive as
 * OperationsException.
 */
@MXBean
public interface MBeanServerMXBean {

    String getName();

    String getDescription();

    String getConnectionDesc();

    String getHostName();

    boolean isConnected();

    String getUrl();

    void setUrl(String url)
            throws OperationsException;

    String getFilter();

    void setFilter(String filter)
            throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
