/*
 * Exposes timer administration to JMX clients by wrapping a TimerAdmin. Create, check and delete
 * calls are passed straight to that TimerAdmin by timer name, and any StatementException it throws
 * is rethrown as an OperationsException that carries only its message. The timer count and the two
 * timer listings read instead from the admin object held by the AdminMBean superclass. Each
 * listing maps every timer in that object's name map through a static transformer, either into a
 * Data record or into the timer's toString text.
 */
package com.talbetor.mbeans.timers;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public class TimerAdminMBean
    extends AdminMBean
    implements TimerAdminMXBean
{
    public static class Data
    {
        private final String name;
        private final String groupName;
        private final int taskCount;

        @ConstructorProperties( {"name", "groupName", "taskCount"} )
        public Data( String name, String groupName, int taskCount )
        {
            this.name = name;
            this.groupName = groupName;
            this.taskCount = taskCount;
        }

        public String getName() { return this.name; }

        public String getGroupName() { return this.groupName; }

        public int getTaskCount() { return this.taskCount; }
    }

    /**
     * Stateless, so one static instance serves every MBean; the group name is taken from the
     * timer's user group.
     */
    private final static ValueTransformer<Timer, Data> dataTransformer
        = ValueTransformer.newValueTransformer( new Function<Timer, Data>()
    {
        @Override
        public Data apply( final Timer timer )
        {
            return new Data( timer.getName(),
                             timer.getUserGroup().getName(),
                             timer.getTaskCount() );
        }
    } );

    private final static ValueTransformer<Timer, String> textTransformer
        = ValueTransformer.newValueTransformer( new Function<Timer, String>()
    {
        @Override
        public String apply( final Timer timer )
        {
            return timer.toString();
        }
    } );


    private final TimerAdmin timerAdmin;

    /**
     * The same TimerAdmin is handed to the superclass and also kept here with its own type, so the
     * timer-specific calls below need no cast.
     */
    public TimerAdminMBean( TimerAdmin timerAdmin ) { super( timerAdmin ); this.timerAdmin = timerAdmin; }

    private TimerAdmin getTimerAdmin() { return this.timerAdmin; }

    @Override
    protected String getMBeanName() { return "TimerAdmin"; }

    @Override
    public int getTimerCount() { return getShellAdmin().getCount(); }

    @Override
    public void deleteTimer( final String name ) throws OperationsException
    {
        try
        {
            getTimerAdmin().deleteTimer( name );
        }
        catch( StatementException e )
        {
            // Only the message is carried over; the StatementException itself is not attached as a
            // cause.
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public void newTimer( final String name ) throws OperationsException
    {
        try
        {
            getTimerAdmin().newTimer( name );
        }
        catch( StatementException e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public boolean hasTimer( final String name ) throws OperationsException
    {
        try
        {
            return getTimerAdmin().hasTimer( name );
        }
        catch( StatementException e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    /**
     * Data.class sets the element type of the array the transformer returns.
     */
    @Override
    public Data[] getTimers() { return dataTransformer.transform( getShellAdmin().getNameMapValues(), Data.class ); }

    @Override
    public String[] getTimersAsText() { return textTransformer.transform( getShellAdmin().getNameMapValues(), String.class ); }
}
