/*
 * Defines named variables whose values are computed each time they are read: every constant pairs
 * its name with a ValueSource. getVariables wraps every constant as a VariableDescription using
 * name() as the variable name, so renaming a constant renames the variable. The sources pull from
 * the ClientBridgeConnection singleton, from the session context reached through the passed
 * Variables, or from the clock.
 */
package com.talbetor.conf;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.jmx.ClientDsjiSessionContext;
import com.talbetor.shellobjects.ClientDetails;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.GenericSystem;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public enum ClientSystemVariables {
    System(
            new ValueSource<GenericSystem>() {
                public GenericSystem getValue(final DsjiSessionContext context, final Variables variables) {
                    // Resolved through the process-wide singleton rather than the session context,
                    // so it needs no cast.
                    return ClientBridgeConnection.getSingleton().getGenericSystem();
                }
            }),

    GroupLog(
            new ValueSource<com.melrotia.dsji.shellobjects.Log>() {
                public Log getValue(final DsjiSessionContext context, final Variables variables) {
                    // Reads the log through the base session-context type, so unlike vars and
                    // clientinfo it needs no cast to ClientDsjiSessionContext.
                    return variables.getSessionContext().getLog();
                }
            }),

    vars(
            new ValueSource<Variables>() {
                public Variables getValue(final DsjiSessionContext context, final Variables variables) {
                    return getSessionContext(variables).getVariables();
                }
            }),

    clientinfo(
            new ValueSource<ClientDetails>() {
                public ClientDetails getValue(final DsjiSessionContext context, final Variables variables) {
                    return getSessionContext(variables).getClientDetails();
                }
            }),

    now(
            new ValueSource<Date>() {
                public Date getValue(final DsjiSessionContext context, final Variables variables) {
                    // qualified because the enum constant "System" shadows java.lang.System
                    return new Date(java.lang.System.currentTimeMillis());
                }
            });

    private final transient ValueSource<?> valueSource;

    ClientSystemVariables(final ValueSource<?> valueSource) {
        this.valueSource = valueSource;
    }

    private ValueSource<?> getValueSource() {
        return this.valueSource;
    }

    /**
     * The Variables passed to vars and clientinfo must belong to a ClientDsjiSessionContext; any
     * other context type makes this cast throw ClassCastException when those variables are read.
     */
    private static ClientDsjiSessionContext getSessionContext(final Variables variables) {
        return (ClientDsjiSessionContext) variables.getSessionContext();
    }

    // CHECKSTYLE:OFF
    public static Collection<VariableDescription> getVariables() throws StatementException {
        final List<ClientSystemVariables> varList = Arrays.asList(values());
        // Returns a lazy Guava view: each iteration re-runs apply and creates new descriptions,
        // while each constant keeps its one ValueSource instance, so values are computed only when
        // a source's getValue runs.
        return Collections2.transform(
                varList,
                new Function<ClientSystemVariables, VariableDescription>() {
                    public VariableDescription apply(final ClientSystemVariables var) {
                        return new VariableDescription(var.name(), var.getValueSource());
                    }
                });
    }
    // CHECKSTYLE:ON
}
