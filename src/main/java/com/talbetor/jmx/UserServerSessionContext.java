/*
 * Per-user shell session context built on a group context: it shares the group's type manager,
 * layers user variables over the group's variables, and sends log entries to the user. init adds
 * lambdas and system variables, and initFromDbms reloads the user's stored variables from a
 * read-only session. Around each statement, onBeginStatementEvaluation advances the symbol table
 * counter and onEndStatementEvaluation writes the statement's deleted, inserted and updated
 * variables to the database, in that order.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.ServerBridgeConnection;
import com.talbetor.conf.UserServerLambdas;
import com.talbetor.conf.UserServerSystemVariables;
import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.ServerMBeans;
import com.talbetor.shellobjects.User;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.Variable;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserServerSessionContext
        extends DsjiSessionContext {

    private static final Log logger = LogFactory.getLog(UserServerSessionContext.class);

    private final ServerInfo serverInfo = new ServerInfo(this);

    private final ServerAdmins serverAdmins = new ServerAdmins(this);

    private final ServerMBeans serverMBeans = new ServerMBeans(this);

    private final GroupSessionContext groupSessionContext;
    @Hidden
    public UserServerSessionContext(User user, GroupSessionContext groupSessionContext) {
        // The group context must not be null, since its type manager and variables are read before
        // any field is set.
        super(groupSessionContext.getTypeManager(), Variables.newUserVariables(groupSessionContext.getVariables()));
        this.groupSessionContext = groupSessionContext;
        this.user = user;
    }

    private final User user;
    @Hidden
    public void init()
            throws StatementException {


        this.getLambdas().addLambdas(UserServerLambdas.getLambdas());

        // The system variables for this user are registered on the parent variables, with this
        // context passed in.
        this.getParentVariables().init(this, UserServerSystemVariables.getVariables(this.getUser()));
    }

    @Hidden
    public void initFromDbms() {
        Session session = null;
        try {
            // The session is closed in the finally block whether the query succeeds or fails.
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            final List<Variable> varList = session
                    .newObjectQuery(Variable.class, true)
                    .execute("select * from variables where user_ref = ?", new WhereArg(this.getUser().getUserId()));

            for (final Variable var : varList) {
                // A variable that fails to initialise is logged and skipped, so the rest still
                // load.
                try {
                    var.init(this, this.getVariables());
                } catch (StatementException e) {
                    logger.error(String.format("In %s error retrieving %s [%s]", this.getClass().getSimpleName(), var.toString(), e.getMessage()),
                            e);
                }
            }
        } catch (SQLException e) {
            // On a query error only a log entry is made, and the context keeps whatever variables
            // it already had.
            logger.error("Error retrieving Variables - " + e.getMessage());
        } finally {
            Session.close(session);
        }
    }

    @Hidden
    public long getUserId() {
        return getUser().getUserId();
    }

    @Hidden
    public GroupSessionContext getGroupSessionContext() {
        return this.groupSessionContext;
    }

    public User getUser() {
        return user;
    }

    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    public ServerAdmins getServerAdmins() {
        return this.serverAdmins;
    }

    public GenericSystem getServerSystem() {
        return ServerBridgeConnection.getSingleton().getGenericSystem();
    }

    public ServerMBeans getServerMBeans() {
        return this.serverMBeans;
    }

    @Hidden
    @Override
    public void addLogEntry(final Log logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {
        this.getUser().addLogEntry(logger, logLevel, writeToXmpp, msg);
    }

    @Hidden
    public void onBeginStatementEvaluation() {
        this.getVariables().getSymbolTable().updateCounter();
    }

    @Hidden
    public void onEndStatementEvaluation()
            throws StatementException {

        // Process deleted variables
        for (final Reference reference : this.getVariables().getSymbolTable().getDeletes()) {
            // An id of -1 marks a variable with no stored row, so there is nothing to delete.
            if (reference.getVariableId() == -1) {
                continue;
            }

            if (reference.hasSerialization()) {
                final Variable var = reference.getVariable();

                TalbeTorDbmsUtils.delete(SessionPoolProvider.getDefault(), this, var);

                // A reference that is no longer persisted gets its id reset to -1, so later
                // deletes skip it.
                if (!reference.isPersisted()) {
                    reference.setVariableId(-1);
                }
            } else {
                logger.error(String.format("No serialization defined for deleting %s with type %s",
                        reference.getName(), reference.getClassName()));
            }
        }

        // Process new variables to insert
        for (final Reference reference : this.getVariables().getSymbolTable().getInserts()) {
            // Only persisted references are stored; those marked unpersisted in an earlier
            // statement are skipped here.
            if (!reference.isPersisted()) {
                continue;
            }

            if (reference.hasSerialization()) {
                final Variable var = reference.getVariable();

                TalbeTorDbmsUtils.insert(SessionPoolProvider.getDefault(), this, var);
                // The new row's id is copied back to the reference so later deletes can find it.
                reference.setVariableId(var.getVariableId());
            } else {
                final String msg = String.format("Variable %s created but not persisted.", Utils.quote(reference.getName()));
                addLogEntry(logger, LogLevel.Info, true, msg);
                // Told once: later statements skip it as not persisted.
                reference.setPersisted(false);

                logger.error(String.format("No serialization defined for inserting %s with type %s",
                        reference.getName(), reference.getClassName()));
            }
        }

        // Process updates to variables
        for (final Reference reference : this.getVariables().getSymbolTable().getUpdates()) {

            // Updates are written only for persisted references, for the same reason as inserts.
            if (!reference.isPersisted()) {
                continue;
            }

            if (reference.hasSerialization()) {
                final Variable var = reference.getVariable();
                final String desc = String.format("%s %s", var.getClass().getSimpleName(), Utils.quote(var.getName()));

                // Writes the modification time, array flag, serializer name and value as a string;
                // desc names the variable by its class and quoted name.
                TalbeTorDbmsUtils.update(SessionPoolProvider.getDefault(), this,
                        desc,
                        var,
                        new UpdateArg("lastmodified", var.getLastModified()),
                        new UpdateArg("anarray", var.isAnArray()),
                        new UpdateArg("serializername", var.getSerializerName()),
                        new UpdateArg("value", var.getValueAsString()));
            } else {
                logger.error(String.format("No serialization defined for updating %s with type %s",
                        reference.getName(), reference.getClassName()));
            }
        }
    }
}
