/*
 * Persists a subscriber of a beacon, identified by an XMPP JID, in the subscribers table, and
 * mirrors it as a roster entry on the beacon's XMPP connection. The full constructor checks its
 * arguments, stores the beacon reference, JID and full name, then calls init with constructorCall
 * true. The no-argument constructor is for loaded rows and needs init with false. The
 * constructor-complete listener creates the roster entry and inserts the row only for a new
 * subscriber, and always registers the subscriber with the beacon and the admin's object id map;
 * deletion undoes these steps.
 */
package com.talbetor.shellobjects;

import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.jivesoftware.smack.XMPPException;

@Entity
@Table(name = "subscribers")
public class Subscriber extends GroupShellObject<Subscriber> {
    private static final long serialVersionUID = -1688351339001590402L;

    /**
     * Owning beacon, not stored; init sets it, and both construction paths must call init before
     * the listener runs.
     */
    private transient Beacon beacon = null;

    @Id
    @SequenceGenerator(name = "subscribers_seq", sequenceName = "subscribers_subscriber_id_seq")
    @GeneratedValue(generator = "subscribers_seq", strategy = GenerationType.SEQUENCE)
    private long   subscriber_id = -1;
    private long   beacon_ref    = -1;
    private String jid           = null;
    private String fullName      = null;


    @Hidden
    public Subscriber() {
        // Loaded rows get no session context here; init(beacon, false) supplies the beacon and
        // skips the roster and insert steps.
        super(null);

        addListener(new ShellObjectListener<Subscriber>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context, final Subscriber subscriber)
                    throws StatementException {

                if (constructorCall) {
                    final String jid = subscriber.getJID();

                    try {
                        // The roster entry is created before the insert; an XMPPException is
                        // rethrown as a StatementException with the same message, so a failed
                        // roster call stores no row.
                        subscriber.getBeaconXmppConnection().createRosterEntry(jid,
                                                                               "User " + subscriber.getName(),
                                                                               null);
                    }
                    catch (XMPPException e) {
                        throw new StatementException(e.getMessage());
                    }

                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, subscriber);
                }

                // Runs for new and loaded subscribers alike, so both the beacon and the admin's id
                // map hold every initialised subscriber.
                subscriber.getBeacon().addChild(subscriber);
                subscriber.getAdmin().addToObjectIdMap(subscriber);
            }


            @Override
            public void onDelete(final DsjiSessionContext context, final Subscriber subscriber)
                    throws StatementException {

                // Refuses to delete a JID the beacon does not list, then validates the beacon's
                // connection before any state changes.
                if (!getBeacon().hasSubscriber(subscriber.getJID())) {
                    throw new StatementException("Subscriber " + subscriber.getJID() + " not present.");
                }

                Subscriber.this.getBeacon().validateConnection();
                subscriber.getBeacon().removeChild(subscriber);
                subscriber.getAdmin().removeFromObjectIdMap(subscriber);

                // The roster entry is removed only after the row is deleted, so a delete that
                // throws leaves the roster entry in place.
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, subscriber);

                subscriber.getBeaconXmppConnection().removerRosterEntry(subscriber.getJID());
            }
        });
    }


    @Hidden
    public Subscriber(final Beacon beacon, final String jid, final String fullName)
            throws StatementException {
        super(beacon.getUserSessionContext());

        addListener(new ShellObjectListener<Subscriber>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext context, final Subscriber subscriber)
                    throws StatementException {

                if (constructorCall) {
                    final String jid = subscriber.getJID();

                    try {
                        subscriber.getBeaconXmppConnection().createRosterEntry(jid,
                                                                               "User " + subscriber.getName(),
                                                                               null);
                    }
                    catch (XMPPException e) {
                        throw new StatementException(e.getMessage());
                    }

                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, subscriber);
                }

                subscriber.getBeacon().addChild(subscriber);
                subscriber.getAdmin().addToObjectIdMap(subscriber);
            }


            @Override
            public void onDelete(final DsjiSessionContext context, final Subscriber subscriber)
                    throws StatementException {

                if (!getBeacon().hasSubscriber(subscriber.getJID())) {
                    throw new StatementException("Subscriber " + subscriber.getJID() + " not present.");
                }

                Subscriber.this.getBeacon().validateConnection();
                subscriber.getBeacon().removeChild(subscriber);
                subscriber.getAdmin().removeFromObjectIdMap(subscriber);

                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, subscriber);

                subscriber.getBeaconXmppConnection().removerRosterEntry(subscriber.getJID());
            }
        });

        // The beacon must be non-null and the JID non-empty; a null full name is stored as an
        // empty string.
        Utils.checkNotNull(beacon, "Beacon");
        Utils.checkNotNullOrEmpty(jid, "JID");

        this.beacon_ref = beacon.getObjectId();
        this.jid = jid;
        this.fullName = (fullName != null) ? fullName : "";

        init(beacon, true);
    }


    @Hidden
    public void init(final Beacon beacon, final boolean constructorCall) throws StatementException {
        // Takes the group context from the beacon's user group, so the beacon must already belong
        // to a group.
        setGroupSessionContext(beacon.getUserGroup().getGroupSessionContext());
        this.beacon = beacon;

        fireConstructorCompleteEvent(constructorCall);
    }


    @Override
    @Hidden
    public String getName() {
        // The name is the lowercased JID, so "AbC" becomes "abc"; the roster entry label is "User
        // " followed by this name.
        return getJID().toLowerCase();
    }


    @Override
    @Hidden
    public long getObjectId() {
        return subscriber_id;
    }


    private Beacon getBeacon() {
        return beacon;
    }


    private XmppConnection getBeaconXmppConnection() {
        return getBeacon().getXmppConnection();
    }


    public String getJID() {
        return jid;
    }


    public String getFullName() {
        return fullName;
    }


    /**
     * Rejects a null or empty name, unlike the constructor, which turns null into an empty string;
     * the fullName column is written before the field changes.
     */
    public void setFullName(final String name) throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Name");
        update("fullName", name, new UpdateAction() {
            @Override
            public void execute() {
                fullName = name;
            }
        });
    }


    @Override
    @Hidden
    public BeaconAdmin getAdmin() {
        return getBeaconAdmin();
    }


    @Override
    public String toString() {
        return "Subscriber with JID " + getJID() + " - " + Utils.quote(getFullName());
    }
}
