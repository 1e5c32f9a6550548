/*
 * Manages the beacons of one user group: it creates them, finds them by name through the inherited
 * name map, deletes them through their delete event, broadcasts text to their subscribers and
 * reloads them from the database. initFromDbms reads every beacons row for this group and every
 * subscribers row for each beacon, and brings each object back to life with init and
 * constructorCall false, so no XMPP account or row is created again. Only beacons that are
 * successfully initialized are added to the name map, so a beacon that fails there is left out of
 * getBeacons and the other lookups.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.beacons.BeaconAdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeaconAdmin
        extends GroupShellAdmin<Beacon> {

    private static final Log logger = LogFactory.getLog(BeaconAdmin.class);

    private final BeaconAdminMBean beaconAdminMBean = new BeaconAdminMBean(this);

    @Hidden
    public BeaconAdmin(final GroupSessionContext groupSessionContext) {
        super(groupSessionContext);
    }


    @Hidden
    public BeaconAdminMBean getBeaconAdminMBean() {
        return this.beaconAdminMBean;
    }

    public MBean getBeaconAdminMXBean() throws StatementException {
        return getSystemMBeanServer().getMBean(getBeaconAdminMBean().getFullMBeanName());
    }


    /**
     * Passes this admin's group session context and group; the Beacon constructor does the name
     * check, account creation and insert.
     */
    public Beacon newBeacon(final String name, final String password) throws StatementException {
        return new Beacon(getGroupSessionContext(), getUserGroup(), name, password);
    }

    public Beacon[] getBeacons() {
        final Collection<Beacon> beaconList = getNameMapValues();
        return beaconList.toArray(new Beacon[beaconList.size()]);
    }

    public Beacon getBeacon(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Beacon name");
        return getFromNameMap(name);
    }

    public boolean hasBeacon(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Beacon name");
        return containsName(name);
    }

    public void deleteBeacon(final String name) throws StatementException {
        // A name that is not found is passed on to the Beacon overload, whose null check then
        // rejects it.
        deleteBeacon(getBeacon(name));
    }

    public void deleteBeacon(final Beacon beacon) throws StatementException {
        Utils.checkNotNull(beacon, "Beacon");
        // The delete event runs the beacon's onDelete listener, which removes it from this admin's
        // maps.
        beacon.fireDeleteEvent();
    }

    @Hidden
    public void wallSubscribers(final String str) {
        // Every subscriber gets the same text with the current date appended after " -- ".
        final String msg = String.format("%s -- %s", str, new Date());
        // Disconnected beacons are skipped, because sendMessage would throw IllegalStateException
        // for them.
        for (final Beacon beacon : getNameMapValues())
            if (beacon.isConnected())
                beacon.sendMessage(msg);
    }

    @Hidden
    public void initFromDbms() {
        // Declared outside the try so the finally block can close it even if opening the session
        // fails.
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();

            final List<Beacon> beaconList =
                    session
                            .newObjectQuery(Beacon.class, true)
                            .execute("select * from beacons where usergroup_ref = ?", new WhereArg(getUserGroupId()));

            for (Beacon beacon : beaconList) {
                try {
                    beacon.init(getUserGroup(), false);
                    logger.info(beacon + " retrieved.");
                }
                catch (StatementException e) {
                    // A failed beacon is logged and skipped, together with its subscribers.
                    logger.error(getRetrieveError(beacon, e), e);
                    continue;
                }

                final List<Subscriber> subscriberList =
                        session
                                .newObjectQuery(Subscriber.class, true)
                                .execute("select * from subscribers where beacon_ref = ?", new WhereArg(beacon.getObjectId()));

                for (Subscriber subscriber : subscriberList) {
                    try {
                        subscriber.init(beacon, false);
                        logger.info(subscriber + " retrieved.");
                    }
                    catch (StatementException e) {
                        // A failed subscriber is logged and skipped without affecting its beacon
                        // or the other subscribers.
                        logger.error(getRetrieveError(subscriber, e), e);
                    }
                }
            }
        }
        catch (SQLException e) {
            // A query failure stops the whole reload; beacons initialized before it stay
            // registered.
            logger.error("Error retrieving beacons - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }

}
