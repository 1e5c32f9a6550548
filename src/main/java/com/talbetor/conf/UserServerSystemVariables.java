/*
 * Defines the built-in variables and functions that a user's scripting session can read, each
 * bound to a ValueSource that fetches its value from the session only when the variable is read.
 * Most sources cast the session context held by the Variables to UserServerSessionContext and take
 * the value from it, and the lambda entries look up a registered lambda by the name of a
 * UserServerLambdas constant. getVariables turns the constants, in declaration order, into
 * VariableDescription entries and leaves out those flagged as sudo commands unless the user is a
 * super user.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.jmx.UserServerSessionContext;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.ServerMBeans;
import com.talbetor.shellobjects.User;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.ConsoleOutput;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public enum UserServerSystemVariables {
    /**
     * Reads the console from the context passed in, while every other entry goes through the
     * session context held by vars.
     */
    console(new ValueSource<ConsoleOutput>() {
        @Override
        public ConsoleOutput getValue(DsjiSessionContext context, Variables vars) {
            return context.getConsoleOutput();
        }
    }),
    UserLog(new ValueSource<Log>() {
        @Override
        public Log getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLog();
        }
    }),
    vars(new ValueSource<Variables>() {
        @Override
        public Variables getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getVariables();
        }
    }),
    serverInfo(new ValueSource<ServerInfo>() {
        @Override
        public ServerInfo getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getServerInfo();
        }
    }),
    admins(new ValueSource<ServerAdmins>() {
        @Override
        public ServerAdmins getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getServerAdmins();
        }
    }),
    mbeans(new ValueSource<ServerMBeans>() {
        @Override
        public ServerMBeans getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getServerMBeans();
        }
    }),

    /**
     * Yields whatever the session stored as its last result, so the type is left as Object.
     */
    last(new ValueSource<Object>() {
        @Override
        public Object getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLastResult();
        }
    }),

    /* Functions (lambdas) */
    print(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext userContext, Variables vars) {
            // The lookup key is the name of the UserServerLambdas constant, so renaming a constant
            // there changes which lambda is found; the session context must have registered its
            // lambdas under those same names.
            return getSessionContext(vars).getLambda(UserServerLambdas.PrintMethod.name());
        }
    }),
    sprintf(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext userContext, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.SprintfMethod.name());
        }
    }),
    describe(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext userContext, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.DescribeMethod.name());
        }
    }),
    assign(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.AssignMethod.name());
        }
    }),
    unassign(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.UnassignMethod.name());
        }
    }),
    setPersisted(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.SetPersistedMethod.name());
        }
    }),
    isPersisted(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.IsPersistedMethod.name());
        }
    }),

    eval(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.EvalMethod.name());
        }
    }),
    refs(new ValueSource<LambdaExpr>() {
        @Override
        public LambdaExpr getValue(DsjiSessionContext context, Variables vars) {
            return getSessionContext(vars).getLambda(UserServerLambdas.RefsMethod.name());
        }
    }),

    /* User-related variables */
    user(new ValueSource<User>() {
        @Override
        public User getValue(DsjiSessionContext context, Variables variables) {
            return getSessionContext(variables).getUser();
        }
    }),
    /**
     * The only entry built with the sudo flag, so getVariables hides it from users who are not
     * super users; its value is the root operations of the current session user.
     */
    sudo(true, new ValueSource<RootOperations>() {
        @Override
        public RootOperations getValue(DsjiSessionContext context, Variables variables) {
            return getSessionContext(variables).getUser().getRootOperations();
        }
    });
    /**
     * True marks a variable that is listed only for super users.
     */
    private final transient boolean sudoCommand;
    private final transient ValueSource<?> valueSource;

    /**
     * Plain variables are visible to every user.
     */
    UserServerSystemVariables(final ValueSource<?> valueSource) {
        this(false, valueSource);
    }

    UserServerSystemVariables(final boolean sudoCommand, final ValueSource<?> valueSource) {
        this.sudoCommand = sudoCommand;
        this.valueSource = valueSource;
    }

    private boolean isSudoCommand() {
        return this.sudoCommand;
    }

    private ValueSource<?> getValueSource() {
        return this.valueSource;
    }

    /**
     * Precondition: the session context must be a UserServerSessionContext, or the cast throws
     * ClassCastException.
     */
    private static UserServerSessionContext getSessionContext(final Variables variables) {
        return (UserServerSessionContext) variables.getSessionContext();
    }

    /**
     * Because of the short-circuit, isSuperUser is called only for sudo entries; for a non-super
     * user the list holds every constant except sudo, and for a super user it holds all of them.
     */
    public static List<VariableDescription> getVariables(final User user) throws StatementException {

        final List<VariableDescription> varList = Lists.newArrayList();
        for (final UserServerSystemVariables var : values()) {
            if (!var.isSudoCommand() || user.isSuperUser())
                varList.add(new VariableDescription(var.name(), var.getValueSource()));
        }
        return varList;
    }

}
