/*
 * Manages beacons over JMX on top of a BeaconAdmin. The count and the listing go through the
 * generic admin held by AdminMBean, as Data rows or toString text. Create, lookup and delete go
 * through a separately typed reference to the same object. Each StatementException from those
 * calls is rethrown as an OperationsException that carries only its message. The bean overrides
 * only its name, so its type stays "Admin" as inherited.
 */
package com.talbetor.mbeans.beacons;

import com.google.common.base.Function;
import com.talbetor.mbeans.AdminMBean;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Collection;

import javax.management.OperationsException;

public class BeaconAdminMBean
    extends AdminMBean
    implements BeaconAdminMXBean {

    private static final ValueTransformer<Beacon, BeaconAdminMBean.Data> dataTransformer =
        ValueTransformer.newValueTransformer(new Function<Beacon, BeaconAdminMBean.Data>() {
            @Override
            public BeaconAdminMBean.Data apply(final Beacon beacon) {
                return new BeaconAdminMBean.Data(beacon.getName(), beacon.getUserGroup().getName(),
                                                 beacon.getSubscriberCount());
            }
        });
    private static final ValueTransformer<Beacon, String> textTransformer =
        ValueTransformer.newValueTransformer(new Function<Beacon, String>() {
            @Override
            public String apply(final Beacon beacon) {
                return beacon.toString();
            }
        });
    /**
     * This is the same object that was passed to super. It is kept with its own type so that the
     * beacon-specific calls need no cast.
     */
    private final BeaconAdmin beaconAdmin;

    public BeaconAdminMBean(final BeaconAdmin beaconAdmin) {
        super(beaconAdmin);
        this.beaconAdmin = beaconAdmin;
    }

    private BeaconAdmin getBeaconAdmin() {return this.beaconAdmin;}

    /**
     * Fixed name, so only one BeaconAdminMBean can be registered under a given type and name pair.
     */
    @Override
    protected String getMBeanName() {return "BeaconAdmin";}

    /**
     * Here T is inferred as DsjiShellAdmin, so getCount is the generic admin count rather than a
     * beacon-specific one.
     */
    @Override
    public int getBeaconCount() {return getShellAdmin().getCount();}

    @Override
    public void deleteBeacon(final String name)
        throws OperationsException {
        try {
            getBeaconAdmin().deleteBeacon(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void newBeacon(final String name, final String password)
        throws OperationsException {
        try {
            getBeaconAdmin().newBeacon(name, password);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasBeacon(final String name)
        throws OperationsException {
        try {
            // The boolean result is returned from inside try, so a failed lookup surfaces as an
            // OperationsException rather than false.
            return getBeaconAdmin().hasBeacon(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public BeaconAdminMBean.Data[] getBeacons() {
        // The collection is reread on every call, so the rows reflect the current beacons,
        // including their current subscriber counts.
        final Collection<Beacon> beacons = this.getShellAdmin().getNameMapValues();
        return dataTransformer.transform(beacons, BeaconAdminMBean.Data.class);
    }

    @Override
    public String[] getBeaconsAsText() {
        final Collection<Beacon> beacons = this.getShellAdmin().getNameMapValues();
        return textTransformer.transform(beacons, String.class);
    }

    public static class Data {
        private final String name;
        private final String groupName;
        private final int subscriberCount;

        @ConstructorProperties({"name", "groupName", "subscriberCount"})
        public Data(final String name, final String groupName, final int subscriberCount) {
            this.name = name;
            this.groupName = groupName;
            this.subscriberCount = subscriberCount;
        }

        public String getName() {return this.name;}

        public String getGroupName() {return this.groupName;}

        public int getSubscriberCount() {return this.subscriberCount;}
    }
}
