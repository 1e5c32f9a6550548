/*
 * Base for JMX beans that derives each bean's ObjectName from its package, a subclass-supplied
 * type and a name that defaults to the simple class name. It registers or unregisters itself under
 * that name with a given MBeanServer. It also broadcasts connection-status attribute-change
 * notifications, numbered by a per-instance counter. JMX failures in naming, registering,
 * unregistering and notifying are logged rather than thrown, so callers get no signal that a step
 * failed.
 */
package com.melrotia.util;

import com.google.common.base.Function;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.AttributeChangeNotification;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MBeanSupport
        extends NotificationBroadcasterSupport {
    private static final Log logger = LogFactory.getLog(MBeanSupport.class);
    /**
     * Shared by all subclasses; built from a function that maps each notification descriptor to
     * its toString text.
     */
    private static final ValueTransformer<MBeanNotificationInfo, String> textTransformer =
            ValueTransformer.newValueTransformer(new Function<MBeanNotificationInfo, String>() {
                @Override
                public String apply(MBeanNotificationInfo notificationInfo) {
                    return notificationInfo.toString();
                }
            });
    /**
     * Per-instance counter; each notification takes the next value, starting at 1.
     */
    private AtomicLong sequenceNum = new AtomicLong(0);
    /**
     * Only held for callers; register and unregister take the server as an argument instead.
     */
    private MBeanServer mbeanServerHost = null;

    protected MBeanSupport() {
    }

    protected abstract String getMBeanType();

    public String getFullMBeanName() {
        // Example: a class named Link in package com.a.mbeans.net with type Net gives
        // com.a.net:type=Net,name=Link. Colons in the name become hyphens because an unquoted
        // colon is not allowed in an ObjectName value.
        return String.format("%s:type=%s,name=%s", getClass().getPackage().getName().replace(".mbeans.", "."), getMBeanType(),
                getMBeanName().replace(":", "-"));
    }

    public ObjectName getObjectName()
            throws MalformedObjectNameException {
        return new ObjectName(getFullMBeanName());
    }

    public long getSequenceNumber() {
        // Increments before returning, so successive calls give 1, 2, 3 and no value repeats
        // within one instance.
        return this.sequenceNum.incrementAndGet();
    }

    public MBeanServer getMBeanServerHost() {
        return this.mbeanServerHost;
    }

    public void setMBeanServerHost(MBeanServer mbeanServerHost) {
        this.mbeanServerHost = mbeanServerHost;
    }

    protected String getMBeanName() {
        return this.getClass().getSimpleName();
    }

    public String[] getNotificationInfoAsText() {
        return textTransformer.transform(getNotificationInfo(), String.class);
    }

    public void fireConnectionStatusChange(boolean newVal, String name) {
        try {
            // Attribute connected of type java.lang.Boolean changes from the opposite of newVal to
            // newVal, with the message Connected or Disconnected to match.
            final AttributeChangeNotification notification = new AttributeChangeNotification(getObjectName(),
                    getSequenceNumber(),
                    System.currentTimeMillis(),
                    (newVal) ?
                    "Connected" :
                    "Disconnected",
                    "connected",
                    Boolean.valueOf(newVal).getClass().getName(),
                    !newVal,
                    newVal);
            // The name argument travels as the notification's user data.
            notification.setUserData(name);
            sendNotification(notification);
        } catch (MalformedObjectNameException e) {
            logger.error(e);
        }
    }

    public void register(MBeanServer mbeanServer) {
        try {
            mbeanServer.registerMBean(this, this.getObjectName());
        } catch (NotCompliantMBeanException e) {
            logger.error(e);
        } catch (InstanceAlreadyExistsException e) {
            logger.error(e);
        } catch (MalformedObjectNameException e) {
            logger.error(e);
        } catch (MBeanRegistrationException e) {
            logger.error(e);
        }
    }

    public void unregister(MBeanServer mbeanServer) {
        try {
            mbeanServer.unregisterMBean(getObjectName());
        } catch (MalformedObjectNameException e) {
            logger.error(e);
        } catch (InstanceNotFoundException e) {
            logger.error(e);
        } catch (MBeanRegistrationException e) {
            logger.error(e);
        }
    }

}
