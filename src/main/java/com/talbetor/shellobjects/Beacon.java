/*
 * Models a named beacon account that belongs to a user group, keeps its row in the beacons table,
 * and holds its own XMPP connection used to send messages and presence to the subscribers that are
 * its children. Both the public constructor and the reload path end in init, which fires the
 * constructor-complete event that the listener in the instance initializer handles: for a new
 * beacon it creates the XMPP account and inserts the row, then in every case connects, re-sends
 * status and mode, and registers the beacon with its group, the admin's maps and JMX. Setters for
 * status, mode and password check the connection first, so connect must run before any of them.
 * The listener's onDelete undoes these steps in reverse.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Iterables;
import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.dbms.HasNameForGroup;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.mbeans.beacons.BeaconMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.polydsl.xmpp.XmppResponse;
import com.melrotia.polydsl.xmpp.XmppUtils;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

@Entity
@Table(name = "beacons")
public class Beacon
        extends GroupShellObject<Beacon>
        implements HasNameForGroup, ReportOutput {
    private static final long serialVersionUID = 5093749843816073717L;
    private static final Log logger = LogFactory.getLog(Beacon.class);

    /**
     * Transient, so neither this MBean nor the connection below is serialized or persisted.
     */
    private final transient BeaconMBean beaconMBean = new BeaconMBean(this);
    /**
     * Stays null until connect succeeds and is set back to null by disconnect; isConnected tests
     * for both null and a live link.
     */
    private transient XmppConnection xmppConnection = null;

    @Id
    @SequenceGenerator(name = "beacons_seq", sequenceName = "beacons_beacon_id_seq")
    @GeneratedValue(generator = "beacons_seq", strategy = GenerationType.SEQUENCE)
    private long beacon_id = -1L;
    private long usergroup_ref = -1L;
    private String name = "";
    private String password = "";
    private String status = "";
    /**
     * Stored as the Mode enum's name and turned back into a Mode with Mode.getMode wherever it is
     * read.
     */
    private String mode = "available";

    {

        // Every Beacon registers this listener as it is built, including instances the ORM creates
        // through the no-argument constructor.
        addListener(new ShellObjectListener<Beacon>() {
            @Override
            public void onConstructorComplete(boolean constructorCall,
                                              DsjiSessionContext context,
                                              Beacon beacon)
                    throws StatementException {
                // True only when init was called from the public constructor; a beacon reloaded
                // from the database already has its XMPP account and row.
                if (constructorCall) {
                    try {
                        // The account is created over the shared admin connection, because the
                        // beacon cannot log in before its account exists.
                        final XmppConnection conn = ServerBridgeConnection.getSingleton().getAdminXmppConnection();
                        conn.createAccount(beacon.getJid(), "Beacon", beacon.getJid(), beacon.getPassword());
                    } catch (XMPPException e) {
                        throw new StatementException("Unable to create XMPP account - " + e.getMessage());
                    }

                    // The row is inserted only after the XMPP account exists, so a failed account
                    // creation leaves nothing in the database.
                    TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), context, beacon);
                }

                // Connecting must come before the status and mode calls below, since setStatus and
                // setMode throw through validateConnection when there is no live connection.
                beacon.connect();

                if (beacon.getStatus() != null)
                    beacon.setStatus(beacon.getStatus());
                // Re-applies the stored mode string, which resends presence to the server.
                beacon.setMode(Mode.getMode(beacon.mode));
                beacon.getUserGroup().addChild(beacon);
                beacon.getAdmin().addToNameMap(beacon);
                beacon.getAdmin().addToObjectIdMap(beacon);
                beacon.registerMBeans();
            }

            @Override
            public void onDelete(DsjiSessionContext context, Beacon beacon) throws StatementException {
                // The account is deleted through the beacon's own session, so deletion fails with
                // "not connected" if the beacon was disconnected.
                beacon.validateConnection();
                try {
                    final XmppConnection conn = beacon.getXmppConnection();
                    conn.getXmppConnection().getAccountManager().deleteAccount();
                    conn.disconnect();
                } catch (XMPPException e) {
                    throw new StatementException("Unable to delete Beacon " + beacon + " : " + e.getMessage());
                }

                // Reached only when the XMPP account was deleted; on an XMPPException the beacon
                // stays in its group, the maps and the database.
                beacon.getUserGroup().removeChild(beacon);
                beacon.getAdmin().removeFromNameMap(beacon);
                beacon.getAdmin().removeFromObjectIdMap(beacon);
                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), context, beacon);
                beacon.unregisterMBeans();
            }
        });
    }

    // Needed by ORM
    @Hidden
    public Beacon() {
        // Passes no session context; the ORM fills the fields and BeaconAdmin.initFromDbms then
        // calls init with constructorCall false.
        super(null);
    }

    @Hidden
    public Beacon(final DsjiSessionContext userContext,
                  final UserGroup userGroup,
                  final String name,
                  final String password)
            throws StatementException {

        super(userContext);
        Utils.checkNotNullOrEmpty(name, "Beacon name");
        Utils.checkNotNullOrEmpty(password, "Beacon password");

        // The fields must be set before the uniqueness check, because that check reads them from
        // this object.
        this.usergroup_ref = userGroup.getUserGroupId();
        this.name = name;
        this.password = password;

        // Throws exception if name is not unique
        TalbeTorDbmsUtils.checkForUniqueNameForGroup(SessionPoolProvider.getDefault(), this);

        // Runs last, after the name check, so a duplicate name stops construction before any
        // account, row or connection is created.
        init(userGroup, true);
    }

    @Hidden
    public void init(final UserGroup userGroup, final boolean constructorCall) throws StatementException {
        setGroupSessionContext(userGroup.getGroupSessionContext());

        // Register MBean
        addMBean(getJmxSystemMBeanServer(), getBeaconMBean());

        // The listener's onConstructorComplete branches on a flag of the same name: true from the
        // public constructor, false from initFromDbms.
        fireConstructorCompleteEvent(constructorCall);
    }


    @Hidden
    @Override
    public long getObjectId() { return this.beacon_id; }

    @Hidden
    public long getBeaconId() { return getObjectId(); }

    @Hidden
    @Override
    public long getUserGroupId() { return this.usergroup_ref; }

    /**
     * Joins the group's domain name and the beacon name with a dot, so domain "grp" and name
     * "alerts" give "grp.alerts".
     */
    public String getJid() { return getUserGroup().getDomainName() + "." + getName(); }

    @Override
    public String getName() {
        return this.name;
    }

    @Hidden
    public String getPassword() { return this.password; }

    @Hidden
    public XmppConnection getXmppConnection() { return this.xmppConnection; }

    private BeaconMBean getBeaconMBean() { return this.beaconMBean; }

    public MBean getBeaconMXBean() throws StatementException {
        return getSystemMBeanServer().getMBean(getBeaconMBean().getFullMBeanName());
    }

    @Hidden
    @Override
    public BeaconAdmin getAdmin() { return getBeaconAdmin(); }

    @Hidden
    public void validateConnection() throws StatementException {
        if (!isConnected())
            throw new StatementException(this + " not connected.");
    }

    public boolean isConnected() {
        return getXmppConnection() != null && getXmppConnection().getXmppConnection().isConnected();
    }

    public int getSubscriberCount() { return getChildren(Subscriber.class).size(); }

    public Subscriber[] getSubscribers() {
        final Collection<Subscriber> subscribers = getChildren(Subscriber.class);
        return Iterables.toArray(subscribers, Subscriber.class);
    }

    public Subscriber getSubscriber(final String jid) {
        Utils.checkNotNullOrEmpty(jid, "JID");
        // Subscribers are looked up by the lower-cased JID, so "Bob@Host" and "bob@host" find the
        // same child.
        return (Subscriber) getChild(Subscriber.class, jid.toLowerCase());
    }

    public boolean hasSubscriber(final String jid) {
        Utils.checkNotNullOrEmpty(jid, "JID");
        return hasChild(Subscriber.class, jid.toLowerCase());
    }

    public Subscriber addSubscriber(final String jid, final String fullname) throws StatementException {
        Utils.checkNotNullOrEmpty(jid, "JID");
        // The duplicate check comes before the connection check, so a duplicate JID is reported
        // even when the beacon is offline.
        if (hasSubscriber(jid))
            throw new StatementException("Subscriber " + jid + " already present.");
        validateConnection();
        return new Subscriber(this, jid, fullname);
    }

    public void deleteSubscribers() throws StatementException {
        final Collection<Subscriber> subscribers = getChildren(Subscriber.class);
        for (final Subscriber subscriber : subscribers)
            deleteSubscriber(subscriber);
    }

    /**
     * Each JID is checked in turn; a missing one throws after the earlier ones in the list have
     * already been deleted, and an empty list does nothing.
     */
    public void deleteSubscriber(final String... jids) throws StatementException {
        for (final String jid : jids) {
            Utils.checkNotNullOrEmpty(jid, "JID");
            final Subscriber subscriber = getSubscriber(jid);
            if (subscriber == null)
                throw new StatementException("Subscriber " + jid + " not present.");
            deleteSubscriber(subscriber);
        }
    }

    public void deleteSubscriber(final Subscriber... subscribers) throws StatementException {
        for (final Subscriber subscriber : subscribers) {
            Utils.checkNotNull(subscriber, "Subscriber");
            subscriber.fireDeleteEvent();
        }
    }

    /**
     * Throws the unchecked IllegalStateException instead of StatementException, which is why
     * wallSubscribers skips disconnected beacons first.
     */
    public void sendMessage(final String msg) {
        if (!isConnected())
            throw new IllegalStateException(this + " not connected.");
        for (final RosterEntry entry : getXmppConnection().getXmppConnection().getRoster().getEntries()) {
            // The resource is stripped from the roster entry's address so it can match a
            // subscriber's bare JID; roster entries that are not subscribers get nothing.
            final String jid = XmppUtils.getJidWithoutResource(entry.getUser());
            if (hasSubscriber(jid))
                getXmppConnection().sendMessage(jid, entry, msg);
        }
    }

    public void setStatus(final String newStatus, final Mode newMode) throws StatementException {
        Utils.checkNotNull(newStatus, "Status");
        Utils.checkNotNull(newMode, "Mode");
        validateConnection();
        // Both columns are passed with a single action, which sets both fields and then sends one
        // presence packet.
        update(new UpdateAction() {
                   @Override
                   public void execute() { status = newStatus; mode = newMode.name(); displayPresence(); }
               },
               new UpdateArg("status", newStatus),
               new UpdateArg("mode", newMode.name()));
    }

    public void setStatus(final String newStatus) throws StatementException {
        Utils.checkNotNull(newStatus, "Status");
        validateConnection();
        update("status", newStatus, new UpdateAction() {
            @Override
            public void execute() { status = newStatus; displayPresence(); }
        });
    }

    public String getStatus() { return this.status; }

    public Mode getMode() { return Mode.getMode(this.mode); }

    public void setMode(final Mode newMode) throws StatementException {
        Utils.checkNotNull(newMode, "Mode");
        validateConnection();
        update("mode", newMode, new UpdateAction() {
            @Override
            public void execute() { mode = newMode.name(); displayPresence(); }
        });
    }

    /**
     * Always sends an available presence; the mode from the stored string, such as away, only
     * qualifies it.
     */
    private void displayPresence() {
        final Presence p = new Presence(Presence.Type.available);
        p.setStatus(getStatus());
        p.setMode(Mode.getMode(mode).getPresenceMode());
        getXmppConnection().getXmppConnection().sendPacket(p);
    }

    public void setPassword(final String newPassword) throws StatementException {
        Utils.checkNotNullOrEmpty(newPassword, "Password");
        validateConnection();
        try {
            // The server password changes first, so if the server refuses, the stored password is
            // left as it was; any exception is rewrapped as StatementException.
            getXmppConnection().getXmppConnection().getAccountManager().changePassword(newPassword);
            update("password", newPassword, new UpdateAction() {
                @Override
                public void execute() { password = newPassword; }
            });
        }
        catch (Exception e) {
            throw new StatementException("Unable to change password for " + this + " - " + e.getMessage());
        }
    }

    public void connect() throws StatementException {
        if (isConnected())
            throw new StatementException(this + " already connected.");

        // Opens a session on the admin-configured host that logs in as this beacon's JID with its
        // stored password.
        xmppConnection = XmppConnection.newConnection(DsjiConfig.getAdminXmppHost(),
                                                      this.getJid(),
                                                      this.getPassword(),
                                                      "");
        try {
            // accept_all makes the roster accept every incoming subscription request
            // automatically.
            getXmppConnection().connect(Roster.SubscriptionMode.accept_all);
            getXmppConnection().addRosterChangeCallbacks();
            // Every chat message sent to the beacon gets the same fixed reply; send failures are
            // only logged.
            getXmppConnection().addCommandInterpreter(new XmppResponse() {
                @Override
                public void respondToChat(final XmppConnection conn, final Chat chat, final String text) {
                    logger.info("respond to " + text);
                    try {
                        chat.sendMessage("Beacons not responding to input yet");
                    } catch (XMPPException e) {
                        logger.error(e);
                    }
                }
            });
            logger.info(this + " connected.");
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to connect " + this + " : " + e.getMessage());
        }
    }

    public void disconnect() throws StatementException {
        validateConnection();
        try {
            getXmppConnection().disconnect();
            // Clearing the field lets isConnected report false and lets connect be called again.
            xmppConnection = null;
            logger.info(this + " disconnected.");
        }
        catch (XMPPException e) {
            throw new StatementException("Unable to disconnect " + this + " : " + e.getMessage());
        }
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) { return val.toString(); }

    @Override
    public String toString() {
        // Used in the exception and log messages above, for example: Beacon "grp.alerts" with 2
        // subscribers.
        return getClass().getSimpleName()
               + " " + Utils.quote(getJid())
               + " with " + getSubscriberCount()
               + Utils.plural(" subscriber", getSubscriberCount()) + ".";
    }
}
