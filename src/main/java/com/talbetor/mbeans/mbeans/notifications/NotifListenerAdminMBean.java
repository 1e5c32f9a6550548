/*
 * Exposes the notification-listener admin as a management bean that can count, list, check and
 * delete listeners by name. Listing goes through two static transformers that map each listener in
 * the admin's name map to either a Data row or its toString text. Data carries
 * @ConstructorProperties so the MXBean framework can rebuild it from the CompositeData it travels
 * as. hasListener and deleteListener call the typed admin kept in a field and turn
 * StatementException into OperationsException with the same message.
 */
package com.talbetor.mbeans.mbeans.notifications;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public class NotifListenerAdminMBean
    extends AdminMBean
    implements NotifListenerAdminMXBean
{
    /**
     * Immutable snapshot of one listener at the moment of listing; later changes to the listener
     * do not show in an array already returned.
     */
    public static class Data
    {
        private final String name;
        private final String groupName;
        private final int mbeanCount;
        private final boolean paused;

        @ConstructorProperties( {"name", "groupName", "mbeanCount", "paused"} )
        public Data( String name, String groupName, int mbeanCount, boolean paused )
        {
            this.name = name;
            this.groupName = groupName;
            this.mbeanCount = mbeanCount;
            this.paused = paused;
        }

        public String getName() { return this.name; }

        public String getGroupName() { return this.groupName; }

        public int getMbeanCount() { return this.mbeanCount; }

        public boolean isPaused() { return this.paused; }
    }

    /**
     * Static because it holds no state; each listener must have a user group, since apply calls
     * getName() on it.
     */
    private final static ValueTransformer<NotifListener, Data> dataTransformer
        = ValueTransformer.newValueTransformer( new Function<NotifListener, Data>()
    {
        @Override
        public Data apply( final NotifListener listener )
        {
            return new Data( listener.getName(),
                             listener.getUserGroup().getName(),
                             listener.getMBeanCount(),
                             listener.isPaused() );
        }
    } );

    private final static ValueTransformer<NotifListener, String> textTransformer
        = ValueTransformer.newValueTransformer( new Function<NotifListener, String>()
    {
        @Override
        public String apply( final NotifListener listener )
        {
            return listener.toString();
        }
    } );


    private final NotifListenerAdmin notifListenerAdmin;

    /**
     * The admin is kept here with its full type for the name-based calls, while counting and
     * listing go through the superclass's getShellAdmin().
     */
    public NotifListenerAdminMBean( NotifListenerAdmin notifListenerAdmin ) { super( notifListenerAdmin ); this.notifListenerAdmin = notifListenerAdmin; }

    private NotifListenerAdmin getNotifListenerAdmin() { return this.notifListenerAdmin; }

    @Override
    protected String getMBeanName() { return "NotifListenerAdmin"; }

    @Override
    public int getListenerCount() { return getShellAdmin().getCount(); }

    @Override
    public void deleteListener( final String name ) throws OperationsException
    {
        try
        {
            getNotifListenerAdmin().deleteListener( name );
        }
        catch( StatementException e )
        {
            // Only the message is kept; the StatementException is not attached as the cause.
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public boolean hasListener( final String name ) throws OperationsException
    {
        try
        {
            // The check itself can raise StatementException, so even a plain yes-or-no query can
            // end in OperationsException.
            return getNotifListenerAdmin().hasListener( name );
        }
        catch( StatementException e )
        {
            throw new OperationsException( e.getMessage() );
        }
    }

    @Override
    public Data[] getListeners() { return dataTransformer.transform( getShellAdmin().getNameMapValues(), Data.class ); }

    @Override
    public String[] getListenersAsText() { return textTransformer.transform( getShellAdmin().getNameMapValues(), String.class ); }
}
