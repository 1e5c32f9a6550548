package com.talbetor.mbeans.system;

/**
 * Management interface for the server MBean.
 */
public interface ServerMXBean {
    String getStartTime();

    String getVersion();

    int getPort();

    /**
     * Text form of the notification info, for consoles that show only strings.
     */
    String[] getNotificationInfoAsText();
}
