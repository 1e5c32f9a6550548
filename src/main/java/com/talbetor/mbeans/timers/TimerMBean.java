/*
 * Exposes one Timer to JMX and lists its tasks. The MBean is named after the timer under the type
 * Timers. Each task method asks the timer for its TimerTask children afresh, then either counts
 * them or maps each one through a static transformer into a Data record or into its toString text.
 * Deleting a task is delegated to the timer, and any failure, errors included, is turned into an
 * OperationsException that carries only the message.
 */
package com.talbetor.mbeans.timers;

import com.google.common.base.Function;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerTask;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class TimerMBean
    extends MBeanSupport
    implements TimerMXBean
{
    public static class Data
    {
        private final String name;
        private final int intervalSecs;
        private final boolean paused;
        private final boolean scheduled;
        private final String action;

        @ConstructorProperties( {"name", "intervalSecs", "paused", "scheduled", "action"} )
        public Data( String name, int intervalSecs, boolean paused, boolean scheduled, String action )
        {
            this.name = name;
            this.intervalSecs = intervalSecs;
            this.paused = paused;
            this.scheduled = scheduled;
            this.action = action;
        }

        public String getName() { return this.name; }

        public int getIntervalSecs() { return this.intervalSecs; }

        public boolean isPaused() { return this.paused; }

        public boolean isScheduled() { return this.scheduled; }

        public String getAction() { return this.action; }
    }

    private final static ValueTransformer<TimerTask, Data> dataTransformer
        = ValueTransformer.newValueTransformer( new Function<TimerTask, Data>()
    {
        @Override
        public Data apply( final TimerTask task )
        {
            return new Data( task.getName(),
                             task.getIntervalSecs(),
                             task.isPaused(),
                             task.isScheduled(),
                             task.getAction() );
        }
    } );

    private final static ValueTransformer<TimerTask, String> textTransformer
        = ValueTransformer.newValueTransformer( new Function<TimerTask, String>()
    {
        @Override
        public String apply( final TimerTask task )
        {
            return task.toString();
        }
    } );


    private final Timer timer;

    public TimerMBean( Timer timer ) { this.timer = timer; }

    public Timer getTimer() { return this.timer; }

    /**
     * TimerTaskMBean uses the same type, so timers and tasks share one group and are told apart by
     * name.
     */
    @Override
    protected String getMBeanType() { return "Timers"; }

    @Override
    protected String getMBeanName() { return getName(); }

    @Override
    public String getName() { return getTimer().getName(); }

    @Override
    public String getDescription() { return getTimer().toString(); }

    @Override
    public void deleteTask( final String name ) throws OperationsException
    {
        try
        {
            getTimer().deleteTask( name );
        }
        catch( Throwable e )
        {
            // Throwable is caught, so runtime exceptions and errors from the timer also reach the
            // client as an OperationsException.
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public int getTimerTaskCount()
    {
        // Fetched on each call rather than cached, so the count reflects the timer's children at
        // this moment.
        final Collection<TimerTask> tasks = getTimer().getChildren( TimerTask.class );
        return tasks.size();
    }

    @Override
    public Data[] getTimerTasks()
    {
        final Collection<TimerTask> tasks = getTimer().getChildren( TimerTask.class );
        // Data.class sets the element type of the returned array.
        return dataTransformer.transform( tasks, Data.class );
    }

    @Override
    public String[] getTimerTasksAsText()
    {
        final Collection<TimerTask> tasks = getTimer().getChildren( TimerTask.class );
        return textTransformer.transform( tasks, String.class );
    }
}
