/*
 * Management interface for one timer: its name, its description and its tasks, shown as Data
 * records or as text, plus deletion of a task by name.
 */
package com.talbetor.mbeans.timers;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface TimerMXBean
{
    String getName();

    void deleteTask( String name ) throws OperationsException;

    int getTimerTaskCount();

    String getDescription();

    TimerMBean.Data[] getTimerTasks();

    String[] getTimerTasksAsText();
}
