/*
 * Server-level MBean that reports the start time from the bridge connection singleton, a fixed
 * version string and the configured port. It declares SystemEvent notifications and broadcasts a
 * shutdown notice through notifyOfShutdown().
 */
package com.talbetor.mbeans.system;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.conf.TalbeTorNotifications;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.util.MBeanSupport;

import javax.management.MBeanNotificationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TalbeTorServerMBean
        extends MBeanSupport
        implements ServerMXBean {
    private static final Log logger = LogFactory.getLog(TalbeTorServerMBean.class);
    private final UserGroup userGroup;

    public TalbeTorServerMBean(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    private UserGroup getUserGroup() {
        return userGroup;
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        return TalbeTorNotifications.getMBeanNotificationInfo(TalbeTorNotifications.SystemEvent);
    }

    protected String getMBeanType() { return "Server"; }

    protected String getMBeanName() { return "TalbeTorServer"; }

    public String getStartTime() {
        return ServerBridgeConnection.getSingleton().getStartTime().toString();
    }

    public String getVersion() { return "1.0"; }

    public int getPort() { return TalbeTorConfig.getServerPort(); }

    /**
     * Builds the notification with the first type declared for SystemEvent, this bean's object
     * name and the next sequence number. If getObjectName() throws MalformedObjectNameException,
     * the notice is only logged and never sent.
     */
    public void notifyOfShutdown(final int secs, final String msg) {
        try {
            final Notification notification =
                    new Notification(TalbeTorNotifications.SystemEvent.getNotificationTypes()[0],
                                     getObjectName(),
                                     getSequenceNumber(),
                                     msg);
            // The seconds value travels as a String in the user data, so listeners must parse it
            // back into a number.
            notification.setUserData("" + secs);
            sendNotification(notification);
        }
        catch (MalformedObjectNameException e) {
            logger.error(e);
        }
    }
}
