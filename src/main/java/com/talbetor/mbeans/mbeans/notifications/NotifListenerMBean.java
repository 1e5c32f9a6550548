/*
 * Exposes one notification listener as a management bean whose attributes read through to the
 * listener on every call. Its action is shown as text but set by compiling the text into a lambda
 * with the grammar of the listener's own group session context. setAction, pause and resume wrap
 * any failure, errors included, into an OperationsException that carries only the message.
 */
package com.talbetor.mbeans.mbeans.notifications;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.util.MBeanSupport;

import javax.management.OperationsException;

public class NotifListenerMBean
    extends MBeanSupport
    implements NotifListenerMXBean
{
    private final NotifListener notifListener;

    public NotifListenerMBean( final NotifListener notifListener ) { this.notifListener = notifListener; }

    public NotifListener getNotifListener() { return notifListener; }

    @Override
    protected String getMBeanType() { return "NotifListeners"; }

    @Override
    protected String getMBeanName() { return getName(); }

    @Override
    public String getName()
    {
        return getNotifListener().getName();
    }

    @Override
    public String getDescription()
    {
        return getNotifListener().toString();
    }

    @Override
    public String getAction()
    {
        return getNotifListener().getAction();
    }

    @Override
    public void setAction( final String action ) throws OperationsException
    {
        try
        {
            final GroupSessionContext context = getNotifListener().getGroupSessionContext();
            // Evaluation runs before setAction, so text that fails to compile leaves the current
            // action in place.
            final LambdaExpr lambda = context.getGrammar().evalLambda( context, action );
            getNotifListener().setAction( lambda );
        }
        catch( Throwable e )
        {
            // Catching Throwable also turns errors raised while evaluating into
            // OperationsException; a failure with no message gives one whose message is null.
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public int getMBeanCount()
    {
        return getNotifListener().getMBeanCount();
    }

    @Override
    public boolean isPaused()
    {
        return getNotifListener().isPaused();
    }

    @Override
    public void pause() throws OperationsException
    {
        try
        {
            getNotifListener().pause();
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
            getNotifListener().resume();
        }
        catch( Throwable e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }
}
