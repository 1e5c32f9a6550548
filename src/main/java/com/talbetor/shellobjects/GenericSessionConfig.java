/*
 * Wraps a stored SessionConfigInfo and ties it back to this object as soon as it is built. It
 * tracks the live sessions created from this config by session name. Its members are kept as
 * children of type SessionConfigMember, looked up by a name built from server value and port.
 * launchConnectors walks the members of the requested types and asks a session to start a
 * non-dynamic connector for each one.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class GenericSessionConfig<T extends HasName> extends GroupShellObject<T>
        implements HasName, HasObjectId, ReportOutput {
  private static final long serialVersionUID = 7944733628954088753L;
  /**
   * A live index that is not serialized; a second session with the same name replaces the first.
   */
  private final transient Map<String, GenericSession> sessionMap = Maps.newConcurrentMap();
  private final SessionConfigInfo sessionConfigInfo;

  protected GenericSessionConfig(DsjiSessionContext context, SessionConfigInfo sessionConfigInfo) {
    super(context);
    this.sessionConfigInfo = sessionConfigInfo;

    // The back-link is set while the subclass constructor has not yet run, so the info object may
    // see a partly built config.
    this.getSessionConfigInfo().setSessionConfig(this);
  }

  @Override
  @Hidden
  public String getName() {
    return this.getSessionConfigInfo().getName();
  }

  @Override
  @Hidden
  public long getObjectId() {
    return this.getSessionConfigInfo().getObjectId();
  }

  @Hidden
  public SessionConfigInfo getSessionConfigInfo() {
    return sessionConfigInfo;
  }

  private Map<String, GenericSession> getSessionMap() {
    return sessionMap;
  }

  @Hidden
  public void addSession(GenericSession session) {
    this.getSessionMap().put(session.getName(), session);
  }

  @Hidden
  public void removeSession(GenericSession session) {
    this.getSessionMap().remove(session.getName());
  }

  /**
   * Matches on each session's getConfigName; since GenericSession always registers as non-dynamic,
   * that is the session config's name.
   */
  @Hidden
  public List<GenericSession> getSessionList(String configName) {
    List<GenericSession> list = Lists.newArrayList();
    for (GenericSession session : this.getSessionMap().values()) {
      if (session.getConfigName().equals(configName))
        list.add(session);
    }
    return list;
  }

  @Override
  @Hidden
  public String getReportOutput(Object val)  {
    // Assumes val is a GenericSessionConfig; any other type throws ClassCastException.
    return ((GenericSessionConfig)val).getName();
  }

  @Hidden
  public SessionConfigMember getMember(String name, int port) {
    return this.getChild(SessionConfigMember.class, SessionConfigMember.getMemberName(name, port));
  }

  @Hidden
  public boolean hasMember(String name, int port) {
    return this.hasChild(SessionConfigMember.class, SessionConfigMember.getMemberName(name, port));
  }

  @Hidden
  public Collection<SessionConfigMember> getMemberList(final SessionConfigMember.Type type) {
    final Collection<SessionConfigMember> children = this.getChildren(SessionConfigMember.class);
    // Guava's filter returns a filtered view backed by the children collection rather than a
    // separate copy.
    return Collections2.filter(children,
                               new Predicate<SessionConfigMember>() {
                                 @Override
                                 public boolean apply(SessionConfigMember member) {
                                   return member.getMemberType() == type;
                                 }
                               });
  }

  /**
   * Types are handled in the order given, and a type passed twice launches its members twice; each
   * member's own type and values are used, with dynamic set to false.
   */
  @Hidden
  public void launchConnectors(GenericSession session, SessionConfigMember.Type... types) {
    for (SessionConfigMember.Type type : types) {
      Collection<SessionConfigMember> members = this.getMemberList(type);

      for (SessionConfigMember member : members) {
        session.launchConnector(member.getMemberType(), member.getServerValue(), member.getPort(), false);
      }
    }
  }
}
