/*
 * Holds a server session configuration: its two dynamic-connector flags, kept in
 * SessionConfigInfo, and the name and URL connector members that ServerSession starts when a
 * session opens. Either constructor installs the same listener and then calls init, which sets the
 * group session context, adds the config MBean and fires the constructor-complete event. The
 * listener then links the config into its user group, its admin's name and object-id maps and the
 * MBean registry. onDelete removes it from each and also fires the info's delete event. Connector
 * members are added by constructing SessionConfigMember objects and removed by firing their delete
 * events; toString prints the flags and both member lists.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.connections.sessionconfigs.ServerSessionConfigMBean;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.Collection;

public class ServerSessionConfig
    extends GenericSessionConfig<ServerSessionConfig> {
  private static final long serialVersionUID = -990922057651034827L;
  /**
   * A field initializer, so it runs right after the super constructor returns and before the
   * listener is added or init runs.
   */
  private final transient ServerSessionConfigMBean serverSessionConfigMBean = new ServerSessionConfigMBean(this);

  /**
   * Builds a config around an existing SessionConfigInfo and passes false as constructorCall,
   * while the other constructor passes true.
   */
  @Hidden
  public ServerSessionConfig(final DsjiSessionContext context,
                             final SessionConfigInfo sessionConfigInfo)
      throws StatementException {

    super(context, sessionConfigInfo);

    // Registration goes user group, name map, object-id map, then MBeans; deletion removes in the
    // same order and fires the info's delete event before unregistering MBeans.
    this.addListener(
        new ShellObjectListener<ServerSessionConfig>() {
          @Override
          public void onConstructorComplete(final boolean constructorCall,
                                            final DsjiSessionContext context,
                                            final ServerSessionConfig config)
              throws StatementException {

            // Add to user group hierarchy
            config.getUserGroup().addChild(config);

            final ServerSessionConfigAdmin sessionConfigAdmin = config.getAdmin();

            // Add to Admin hashmaps
            sessionConfigAdmin.addToNameMap(config);
            sessionConfigAdmin.addToObjectIdMap(config);

            // Register MBeans
            config.registerMBeans();
          }

          @Override
          public void onDelete(final DsjiSessionContext context,
                               final ServerSessionConfig config)
              throws StatementException {

            // Remove from user group hierarchy
            config.getUserGroup().removeChild(config);

            final ServerSessionConfigAdmin sessionConfigAdmin = config.getAdmin();

            // Remove from Admin hashmaps
            sessionConfigAdmin.removeFromNameMap(config);
            sessionConfigAdmin.removeFromObjectIdMap(config);

            config.getSessionConfigInfo().fireDeleteEvent();

            // Unregister MBeans
            config.unregisterMBeans();
          }
        }
    );

    // The group session context is taken from the supplied info.
    this.init(this.getSessionConfigInfo().getGroupSessionContext(), false);
  }

  /**
   * Builds a fresh SessionConfigInfo of type ServerSession from the given name, token and two
   * flags.
   */
  @Hidden
  public ServerSessionConfig(final DsjiSessionContext context,
                             final UserGroup userGroup,
                             final String configName,
                             final String authToken,
                             final boolean connectorByPidAllowed,
                             final boolean connectorByUrlAllowed)
      throws StatementException {

    super(context,
          new SessionConfigInfo(context,
                                userGroup,
                                configName,
                                authToken,
                                connectorByPidAllowed,
                                connectorByUrlAllowed,
                                GenericSessionConfigAdmin.Type.ServerSession));

    // Same registration and removal steps as the listener in the other constructor.
    this.addListener(
        new ShellObjectListener<ServerSessionConfig>() {
          @Override
          public void onConstructorComplete(final boolean constructorCall,
                                            final DsjiSessionContext context,
                                            final ServerSessionConfig config)
              throws StatementException {

            // Add to user group hierarchy
            config.getUserGroup().addChild(config);

            final ServerSessionConfigAdmin sessionConfigAdmin = config.getAdmin();

            // Add to Admin hashmaps
            sessionConfigAdmin.addToNameMap(config);
            sessionConfigAdmin.addToObjectIdMap(config);

            // Register MBeans
            config.registerMBeans();
          }

          @Override
          public void onDelete(final DsjiSessionContext context,
                               final ServerSessionConfig config)
              throws StatementException {

            // Remove from user group hierarchy
            config.getUserGroup().removeChild(config);

            final ServerSessionConfigAdmin sessionConfigAdmin = config.getAdmin();

            // Remove from Admin hashmaps
            sessionConfigAdmin.removeFromNameMap(config);
            sessionConfigAdmin.removeFromObjectIdMap(config);

            config.getSessionConfigInfo().fireDeleteEvent();

            // Unregister MBeans
            config.unregisterMBeans();
          }
        }
    );

    // true marks construction from individual settings rather than from an existing info.
    this.init(this.getSessionConfigInfo().getGroupSessionContext(), true);
  }

  /**
   * Must run after the listener is added, since it ends by firing the event the listener handles;
   * the context is set first because getAdmin resolves through it.
   */
  @Hidden
  public void init(final GroupSessionContext groupSessionContext,
                   final boolean constructorCall)
      throws StatementException {

    this.setGroupSessionContext(groupSessionContext);

    this.addMBean(getJmxSystemMBeanServer(), this.getServerSessionConfigMBean());

    this.fireConstructorCompleteEvent(constructorCall);
  }

  private ServerSessionConfigMBean getServerSessionConfigMBean() {
    return this.serverSessionConfigMBean;
  }

  public MBean getServerSessionConfigMXBean()
      throws StatementException {
    // Looks the MBean up by full name in the system MBean server rather than returning the field.
    return this.getSystemMBeanServer().getMBean(this.getServerSessionConfigMBean().getFullMBeanName());
  }

  @Override
  @Hidden
  public ServerSessionConfigAdmin getAdmin() {
    return this.getServerSessionConfigAdmin();
  }

  /**
   * Flags are stored in SessionConfigInfo, so these accessors read and write there; ServerSession
   * checks them each time a dynamic connector is started.
   */
  public boolean isDynamicConnectorByPidAllowed() {
    return this.getSessionConfigInfo().isDynamicConnectorByPidAllowed();
  }

  public boolean isDynamicConnectorByUrlAllowed() {
    return this.getSessionConfigInfo().isDynamicConnectorByUrlAllowed();
  }

  public void setDynamicConnectorByPidAllowed(final boolean newConnectorByPidAllowed)
      throws StatementException {
    this.getSessionConfigInfo().setDynamicConnectorByPidAllowed(newConnectorByPidAllowed);
  }

  public void setDynamicConnectorByUrlAllowed(final boolean newConnectorByUrlAllowed)
      throws StatementException {
    this.getSessionConfigInfo().setDynamicConnectorByUrlAllowed(newConnectorByUrlAllowed);
  }

  @Override
  @Hidden
  public ServerSessionConfigAdmin getServerSessionConfigAdmin() {
    // Resolved through the group session context set in init, so it depends on init having run.
    return this.getGroupSessionContext().getServerSessionConfigAdmin();
  }

  // Server connector by name
  public ServerSessionConfig addServerConnectorByName(final String name)
      throws StatementException {

    Utils.checkNotNullOrEmpty(name, "Name");

    // The local-name check comes before the duplicate check.
    if (TalbeTorConfig.isLocalName(name))
      throw new StatementException("Invalid Server connector name: " + name);

    // Adding a name that is already present fails here instead of creating a second member.
    if (this.hasServerConnectorByName(name))
      throw new StatementException("Server connector name already exists: " + name);

    // The member takes -1 as its numeric value; the reference is not kept, and the member is found
    // later through getMember(name, -1).
    new SessionConfigMember(this,
                            SessionConfigMember.Type.ServerConnectorByName,
                            name,
                            -1,
                            true);
    return this;
  }

  public ServerSessionConfig deleteServerConnectorByName(final String name)
      throws StatementException {

    Utils.checkNotNullOrEmpty(name, "Name");

    if (TalbeTorConfig.isLocalName(name))
      throw new StatementException("Invalid Server connector name: " + name);

    // Looked up with the same -1 used when adding; a null result means the name was never added or
    // was already deleted.
    final SessionConfigMember member = this.getMember(name, -1);
    if (member == null)
      throw new StatementException("Server connector name " + Utils.quote(name) + " not present.");

    // Removal goes through the member's delete event rather than a direct call on this config.
    member.fireDeleteEvent();
    return this;
  }

  public boolean hasServerConnectorByName(final String name)
      throws StatementException {
    Utils.checkNotNullOrEmpty(name, "Name");
    // Lookup uses the string with -1, matching the key used by the add methods.
    return this.hasMember(name, -1);
  }

  // Server connector by URL
  public ServerSessionConfig addServerConnectorByUrl(final String url)
      throws StatementException {

    Utils.checkNotNullOrEmpty(url, "Url");

    // Local URLs are refused before any parsing.
    if (TalbeTorConfig.isLocalName(url))
      throw new StatementException("Invalid Server connector url: " + url);

    // Will trigger an exception if bad; a local url (service:platform) is no JMX service url
    if (!TalbeTorConfig.isLocalUrl(url))
      Utils.getJmxServiceUrl(url);

    // The duplicate check follows validation, so a malformed URL reports a parse failure rather
    // than a duplicate.
    if (this.hasServerConnectorByUrl(url))
      throw new StatementException("Server connector url already exists: " + url);

    new SessionConfigMember(this,
                            SessionConfigMember.Type.ServerConnectorByUrl,
                            url,
                            -1,
                            true);
    return this;
  }

  public ServerSessionConfig deleteServerConnectorByUrl(final String url)
      throws StatementException {

    Utils.checkNotNullOrEmpty(url, "Name");

    if (TalbeTorConfig.isLocalName(url))
      throw new StatementException("Invalid Server connector url: " + url);

    // Uses the same -1 key as addServerConnectorByUrl.
    final SessionConfigMember member = this.getMember(url, -1);
    if (member == null)
      throw new StatementException("Server connector url " + Utils.quote(url) + " not present.");

    member.fireDeleteEvent();
    return this;
  }

  public boolean hasServerConnectorByUrl(final String url)
      throws StatementException {
    Utils.checkNotNullOrEmpty(url, "Url");
    return this.hasMember(url, -1);
  }

  @Override
  public String toString() {
    // Output is a header with the class name, quoted config name and both flags, then one line per
    // connector type, e.g. "Server name connectors: [a, b]", or a "No ... defined." line when that
    // list is empty.
    final PrintString ps = new PrintString();
    ps.printf("%s %s [Dynamic PID connectors allowed: %s] [Dynamic URL connectors allowed: %s]\n",
              this.getClass().getSimpleName(),
              Utils.quote(this.getName()),
              this.isDynamicConnectorByPidAllowed(),
              this.isDynamicConnectorByUrlAllowed());

    // Joiner renders each member through its own toString.
    final Collection<SessionConfigMember> serverNameSessions = this.getMemberList(SessionConfigMember.Type.ServerConnectorByName);
    if (serverNameSessions.size() == 0)
      ps.println("No server name connectors defined.");
    else
      ps.printf("Server name connectors: [%s]\n", Joiner.on(", ").join(serverNameSessions));

    final Collection<SessionConfigMember> serverUrlSessions = this.getMemberList(SessionConfigMember.Type.ServerConnectorByUrl);
    if (serverUrlSessions.size() == 0)
      ps.println("No server url connectors defined.");
    else
      ps.printf("Server url connectors: [%s]\n", Joiner.on(", ").join(serverUrlSessions));

    return ps.toString();
  }
}
