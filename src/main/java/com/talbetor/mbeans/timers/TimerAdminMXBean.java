/*
 * Management interface for timer administration; the @MXBean annotation makes JMX map Data to
 * CompositeData, and the two notification methods are inherited by TimerAdminMBean rather than
 * written there.
 */
package com.talbetor.mbeans.timers;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface TimerAdminMXBean
{
    int getTimerCount();

    TimerAdminMBean.Data[] getTimers();

    String[] getTimersAsText();

    void newTimer( String name ) throws OperationsException;

    boolean hasTimer( String name ) throws OperationsException;

    void deleteTimer( String name ) throws OperationsException;

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
