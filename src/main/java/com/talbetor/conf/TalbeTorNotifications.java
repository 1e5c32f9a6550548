/*
 * Keeps, per constant, a notification class name, a description and the notification type strings,
 * and converts a chosen set of constants into an MBeanNotificationInfo array.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;

import java.util.List;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

public enum TalbeTorNotifications {
    Logging(Notification.class.getName(), "Log entry", "talbetor.log.entry"),
    SystemEvent(Notification.class.getName(), "System event", "talbetor.server.shutdown"),
    Connection(AttributeChangeNotification.class.getName(), "Connection status", "jmx.attribute.change");

    final String name;
    final String description;
    final String[] notificationTypes;

    TalbeTorNotifications(String name, String description, String... notificationTypes) {
        this.description = description;
        this.name = name;
        this.notificationTypes = notificationTypes;
    }

    public String[] getNotificationTypes() {
        return this.notificationTypes;
    }

    private MBeanNotificationInfo getMBeanNotificationInfo() {
        return new MBeanNotificationInfo(this.notificationTypes, this.name, this.description);
    }

    /**
     * Builds one info per argument, in argument order: SystemEvent yields types
     * {"talbetor.server.shutdown"}, name javax.management.Notification and description "System
     * event"; no arguments give an empty array, and a repeated argument gives a repeated entry.
     */
    public static MBeanNotificationInfo[] getMBeanNotificationInfo(final TalbeTorNotifications... notifications) {
        final List<MBeanNotificationInfo> infoList = Lists.newArrayList();
        for (final TalbeTorNotifications notification : notifications)
            infoList.add(notification.getMBeanNotificationInfo());
        return infoList.toArray(new MBeanNotificationInfo[infoList.size()]);
    }
}
