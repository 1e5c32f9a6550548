/*
 * MXBean contract implemented by BeaconAdminMBean, covering the beacon count, the listings and the
 * create, lookup and delete operations.
 */
package com.talbetor.mbeans.beacons;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean

public interface BeaconAdminMXBean {

    int getBeaconCount();

    BeaconAdminMBean.Data[] getBeacons();

    String[] getBeaconsAsText();

    /**
     * BeaconAdminMBean does not define these two methods itself, so they must come from its
     * superclass chain.
     */
    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();

    void newBeacon(final String name, final String password)
        throws OperationsException;

    boolean hasBeacon(String name)
        throws OperationsException;

    void deleteBeacon(final String name)
        throws OperationsException;
}
