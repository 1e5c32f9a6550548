/*
 * Base for loading and deleting the session configs of one user group. Subclasses create configs
 * and list them, while this class checks names and deletes configs by firing their delete event.
 * initFromDbms reads the stored configs of one type from the database, initializes each one,
 * builds the matching client or server config object, and attaches its members. Errors in a single
 * record are logged and loading continues; a query-level error ends the load, and the read-only
 * database session is closed in every case.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GenericSessionConfigAdmin<T extends GenericSessionConfig> extends GroupShellAdmin<T> {
  final private static Log logger = LogFactory.getLog(GenericSessionConfigAdmin.class);

  /**
   * The ordinal is stored in the configtype column (ClientSession 0, ServerSession 1), so
   * reordering these constants changes which rows are loaded.
   */
  public enum Type {
    ClientSession, ServerSession
  }

  @Hidden
  protected GenericSessionConfigAdmin(GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
  }

  @Hidden
  public abstract GenericSessionConfig newConfig(String name, String description) throws StatementException;

  @Hidden
  public abstract Collection<? extends GenericSessionConfig> getConfigCollection();

  public boolean hasConfig(String name) {
    // Rejects a null or empty name before looking it up.
    Utils.checkNotNullOrEmpty(name, "SessionConfig name");
    return super.containsName(name);
  }

  public void deleteConfig(String name) throws StatementException {
    Utils.checkNotNullOrEmpty(name, "SessionConfig name");
    // An unknown name yields null from the name map, which internalDeleteConfig then rejects.
    this.internalDeleteConfig(super.getFromNameMap(name));
  }

  @Hidden
  public void internalDeleteConfig(T sessionConfig) throws StatementException {
    Utils.checkNotNull(sessionConfig, "SessionConfig");
    sessionConfig.fireDeleteEvent();
  }

  @Hidden
  protected void initFromDbms(Type type) {

    Session session = null;

    try {
      // Read-only access is enough here, since loading only queries; the finally block closes this
      // session.
      session = SessionPoolProvider.getDefault().getReadOnlySession();

      final List<SessionConfigInfo> sessionConfigInfoList =
              session.newObjectQuery(SessionConfigInfo.class, true)
                     .execute("select * from sessionconfigs where usergroup_ref = ? and configtype = ?",
                              new WhereArg(this.getUserGroupId()),
                              new WhereArg(type.ordinal()));

      for (SessionConfigInfo sessionConfigInfo : sessionConfigInfoList) {
        try {
          // A failed init is only logged; the config object is still built from this info below.
          sessionConfigInfo.init(this.getGroupSessionContext(), false);
        }
        catch (StatementException e) {
          logger.error(this.getRetrieveError(sessionConfigInfo, e), e);
        }

        // Members are loaded by the stored config's object id, before the config object they
        // attach to is created.
        final List<SessionConfigMember> memberList =
                session.newObjectQuery(SessionConfigMember.class, true)
                       .execute("select * from sessionconfigmembers where config_ref = ?",
                                new WhereArg(sessionConfigInfo.getObjectId()));

        // The load type picks the concrete config class; the constructor links the info back to
        // the new config.
        GenericSessionConfig sessionConfig;
        if (type == Type.ClientSession)
          sessionConfig = new ClientSessionConfig(this.getGroupSessionContext(), sessionConfigInfo);
        else
          sessionConfig = new ServerSessionConfig(this.getGroupSessionContext(), sessionConfigInfo);

        for (SessionConfigMember member : memberList) {
          try {
            // Each member is attached to the new config by its own init; a member that fails is
            // logged and skipped.
            member.init(sessionConfig, false);
          }
          catch (StatementException e) {
            logger.error(this.getRetrieveError(member, e), e);
          }
        }
        logger.info(Utils.stripNL(sessionConfigInfo.toString()) + " retrieved.");
      }
    }
    catch (StatementException e) {
      // A query failure stops the whole load, so configs after the failing query are not
      // retrieved.
      logger.error("Error retrieving SessionConfig data - " + e.getMessage());
    }
    catch (SQLException e) {
      logger.error("Error retrieving SessionConfig data - " + e.getMessage());
    }
    finally {
      Session.close(session);
    }
  }
}
