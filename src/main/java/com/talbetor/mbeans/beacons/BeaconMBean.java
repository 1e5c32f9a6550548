/*
 * Exposes one Beacon over JMX. It reports the beacon's name, XMPP id, status, mode, host and
 * connection state, and lets a client change status and mode, send a message and add or remove
 * subscribers. Subscribers are read from the beacon's children each time and returned as a count,
 * as Data rows or as text through two shared static transformers. Failures from the mutating calls
 * are caught broadly and rethrown as OperationsException, with a clearer message for an unknown
 * mode name.
 */
package com.talbetor.mbeans.beacons;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.Mode;
import com.talbetor.shellobjects.Subscriber;
import com.melrotia.util.MBeanSupport;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class BeaconMBean
    extends MBeanSupport
    implements BeaconMXBean {

    private static final ValueTransformer<Subscriber, Data> dataTransformer =
        ValueTransformer.newValueTransformer(new Function<Subscriber, Data>() {
            @Override
            public Data apply(final Subscriber subscriber) {
                return new Data(subscriber.getJID(), subscriber.getFullName());
            }
        });
    private static final ValueTransformer<Subscriber, String> textTransformer =
        ValueTransformer.newValueTransformer(new Function<Subscriber, String>() {
            @Override
            public String apply(final Subscriber subscriber) {
                return subscriber.toString();
            }
        });

    private final Beacon beacon;

    public BeaconMBean(final Beacon beacon) {
        this.beacon = beacon;
    }

    public Beacon getBeacon() {return beacon;}

    @Override
    protected String getMBeanType() {return "Beacons";}

    /**
     * The bean name is just the beacon's name. If getName returns null, the "%s" format gives the
     * literal "null".
     */
    @Override
    protected String getMBeanName() { return String.format("%s", getName()); }

    /**
     * Checking isConnected first avoids reaching through getXmppConnection when there is no
     * connection. A caller then gets the text "Not connected" instead of a host.
     */
    @Override
    public String getHost() { return getBeacon().isConnected() ? getBeacon().getXmppConnection().getHost() : "Not connected"; }

    @Override
    public String getName() { return getBeacon().getName(); }

    @Override
    public String getXmppName() { return getBeacon().getJid(); }

    @Override
    public String getStatus() { return getBeacon().getStatus(); }

    @Override
    public String getMode() { return getBeacon().getMode().toString(); }

    @Override
    public boolean isConnected() { return getBeacon().isConnected(); }

    @Override
    public void setStatus(final String status)
        throws OperationsException {
        try {
            getBeacon().setStatus(status);
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void setMode(final String mode)
        throws OperationsException {
        try {
            getBeacon().setMode(Mode.getMode(mode));
        }
        catch (IllegalArgumentException e) {
            final String[] vals = Mode.getStringValues();
            final String legalVals = Lists.newArrayList(vals).toString();
            throw new OperationsException(
                String.format("Invalid mode value: %s %s", Utils.quote(mode), legalVals));
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    /**
     * Not wrapped, so any exception from sendMessage reaches the JMX caller as is.
     */
    @Override
    public void sendMessage(final String message) { getBeacon().sendMessage(message); }

    @Override
    public void addSubscriber(final String jid, final String fullName)
        throws OperationsException {
        try {
            getBeacon().addSubscriber(jid, fullName);
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void deleteSubscriber(final String jid)
        throws OperationsException {
        try {
            getBeacon().deleteSubscriber(jid);
        }
        catch (Throwable e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String getDescription() { return getBeacon().toString(); }

    @Override
    public int getSubscriberCount() {
        // The count is the size of a freshly fetched child collection. It can differ from a later
        // getSubscribers call if subscribers change in between.
        final Collection<Subscriber> subscribers = getBeacon().getChildren(Subscriber.class);
        return subscribers.size();
    }

    @Override
    public Data[] getSubscribers() {
        final Collection<Subscriber> subscribers = this.getBeacon().getChildren(Subscriber.class);
        return dataTransformer.transform(subscribers, Data.class);
    }

    @Override
    public String[] getSubscribersAsText() {
        final Collection<Subscriber> subscribers = this.getBeacon().getChildren(Subscriber.class);
        return textTransformer.transform(subscribers, String.class);
    }

    public static class Data {
        private final String jid;
        private final String fullName;

        /**
         * The names match getJid and getFullName so that the MXBean framework can rebuild Data
         * from composite data.
         */
        @ConstructorProperties({"jid", "fullName"})
        public Data(final String jid, final String fullName) {
            this.jid = jid;
            this.fullName = fullName;
        }

        public String getJid() {return this.jid;}

        public String getFullName() {return this.fullName;}
    }
}
