/*
 * Exposes one TimerTask to JMX for reading and changing its settings and for pausing, resuming or
 * firing it. Every mutating call is delegated to the task, and any Throwable it raises is rethrown
 * as an OperationsException that carries only the message. The action is read back as a String but
 * is set from text that is first evaluated into a lambda.
 */
package com.talbetor.mbeans.timers;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.TimerTask;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.util.MBeanSupport;

import javax.management.OperationsException;

public class TimerTaskMBean
    extends MBeanSupport
    implements TimerTaskMXBean
{
    private final TimerTask timerTask;

    public TimerTaskMBean( final TimerTask timerTask ) { this.timerTask = timerTask; }

    public TimerTask getTimerTask() { return timerTask; }

    @Override
    protected String getMBeanType() { return "Timers"; }

    /**
     * Prefixes the owning timer's name because tasks share the Timers type with timers; a task
     * purge on timer nightly is named nightly/purge.
     */
    @Override
    protected String getMBeanName() { return String.format( "%s/%s", getTimerTask().getTimer().getName(), getName() ); }

    @Override
    public String getName()
    {
        return getTimerTask().getName();
    }

    @Override
    public String getDescription()
    {
        return getTimerTask().toString();
    }

    @Override
    public String getAction()
    {
        return getTimerTask().getAction();
    }

    @Override
    public void setAction( final String action ) throws OperationsException
    {
        try
        {
            // The text is evaluated by the grammar of the timer's group session context, and the
            // task's action is replaced only if that evaluation succeeds.
            final GroupSessionContext context = getTimerTask().getTimer().getGroupSessionContext();
            final LambdaExpr lambda = context.getGrammar().evalLambda( context, action );
            getTimerTask().setAction( lambda );
        }
        catch( Throwable e )
        {
            // Parse errors from evaluating the action reach the client here the same way as
            // failures from the task itself.
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public int getIntervalSecs()
    {
        return getTimerTask().getIntervalSecs();
    }

    @Override
    public void setIntervalSecs( final int secs ) throws OperationsException
    {
        try
        {
            getTimerTask().setIntervalSecs( secs );
        }
        catch( Throwable e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public boolean isPaused()
    {
        return getTimerTask().isPaused();
    }

    @Override
    public void pause() throws OperationsException
    {
        try
        {
            getTimerTask().pause();
        }
        catch( Throwable e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public void resume() throws OperationsException
    {
        try
        {
            getTimerTask().resume();
        }
        catch( Throwable e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public void fire() throws OperationsException
    {
        try
        {
            getTimerTask().fire();
        }
        catch( Throwable e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

}
