/*
 * Management interface for a single timer task; setAction takes source text to be evaluated,
 * getAction returns the task's action as a String, and every mutator may throw
 * OperationsException.
 */
package com.talbetor.mbeans.timers;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface TimerTaskMXBean
{
    String getName();

    String getDescription();

    String getAction();

    void setAction( String action ) throws OperationsException;

    int getIntervalSecs();

    void setIntervalSecs( int secs ) throws OperationsException;

    boolean isPaused();

    void pause() throws OperationsException;

    void resume() throws OperationsException;

    void fire() throws OperationsException;
}
