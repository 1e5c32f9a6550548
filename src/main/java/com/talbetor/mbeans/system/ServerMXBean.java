/*
 * Management interface exposing the server's start time, version, port and notification
 * descriptions.
 */
package com.talbetor.mbeans.system;

import javax.management.MBeanNotificationInfo;

public interface ServerMXBean {
    String getStartTime();

    String getVersion();

    int getPort();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
