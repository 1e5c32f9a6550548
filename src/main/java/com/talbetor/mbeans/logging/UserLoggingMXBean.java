/*
 * Adds the user's name and the notification metadata, as objects and text, to the logging
 * interface.
 */
package com.talbetor.mbeans.logging;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
public interface UserLoggingMXBean
        extends LoggingMXBean {

    String getUserName();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();

}
