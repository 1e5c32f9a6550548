/*
 * Management interface of the listener admin: counts listeners, lists them as Data rows or text,
 * and checks or deletes them by name, reporting admin failures as OperationsException.
 */
package com.talbetor.mbeans.mbeans.notifications;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface NotifListenerAdminMXBean
{
    int getListenerCount();

    NotifListenerAdminMBean.Data[] getListeners();

    String[] getListenersAsText();

    boolean hasListener( String name ) throws OperationsException;

    void deleteListener( String name ) throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
