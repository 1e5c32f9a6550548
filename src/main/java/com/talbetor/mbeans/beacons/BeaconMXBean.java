/*
 * MXBean contract implemented by BeaconMBean. The getters become read-only attributes, and
 * setStatus, setMode and the subscriber methods are operations that report failure as
 * OperationsException.
 */
package com.talbetor.mbeans.beacons;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
public interface BeaconMXBean {

    String getName();

    String getXmppName();

    String getStatus();

    String getMode();

    String getHost();

    boolean isConnected();

    void setStatus(final String status)
        throws OperationsException;

    /**
     * The mode arrives as a string. An unknown name is reported with the list of legal values.
     */
    void setMode(final String mode)
        throws OperationsException;

    void sendMessage(final String message);

    void addSubscriber(final String jid, final String fullName)
        throws OperationsException;

    void deleteSubscriber(final String jid)
        throws OperationsException;

    String getDescription();

    int getSubscriberCount();

    BeaconMBean.Data[] getSubscribers();

    String[] getSubscribersAsText();
}
