/*
 * Management interface of a single notification listener: name, description, editable action text,
 * MBean count, and pause or resume, with failures as OperationsException.
 */
package com.talbetor.mbeans.mbeans.notifications;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface NotifListenerMXBean
{
    String getName();

    String getDescription();

    String getAction();

    void setAction( String action ) throws OperationsException;

    int getMBeanCount();

    boolean isPaused();

    void pause() throws OperationsException;

    void resume() throws OperationsException;
}
