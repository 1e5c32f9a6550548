/*
 * Base class for shell objects stored in the database. It keeps a persisted flag that is not
 * itself stored, and provides update as the common path for changing a stored attribute. update
 * refuses readonly objects, writes each attribute to the database, runs the caller's UpdateAction
 * to change the in-memory field, then fires one update event per attribute.
 */
package com.talbetor.shellobjects;

import com.talbetor.dbms.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.persistence.Transient;

public abstract class ShellObject<T extends HasName> extends DsjiShellObject<T> {
    private static final long serialVersionUID = 2413142831183881183L;

    @Transient
    private boolean persisted = true;


    protected ShellObject(final DsjiSessionContext userContext) {
        super(userContext);
    }


    @Hidden
    public void setPersisted(final boolean persisted) {
        this.persisted = persisted;
    }


    @Hidden
    public boolean isPersisted() {
        return this.persisted;
    }


    @Hidden
    protected void update(final String attribName, final Object newValue, final UpdateAction updateAction)
            throws StatementException {
        update(updateAction, new UpdateArg(attribName, newValue));
    }


    @Hidden
    protected void update(final UpdateAction updateAction, final UpdateArg... updateArgs) throws StatementException {
        if (isReadonly()) {
            throw new StatementException(String.format("%s %s is readonly.",
                                                       getClass().getSimpleName(),
                                                       Utils.quote(getName())));
        }

        // Database writes and events happen only when the object is ready for update; otherwise
        // only the action runs. Each write carries a description such as "'name' Class.attrib" for
        // the database helper.
        if (isReadyForUpdate() && (updateArgs != null)) {
            for (final UpdateArg arg : updateArgs) {
                final String desc = String.format("%s %s.%s", Utils.quote(getName()),
                                                  getClass().getSimpleName(),
                                                  arg.getAttribName());
                TalbeTorDbmsUtils.update(SessionPoolProvider.getDefault(),
                                        null,
                                        desc,
                                        this,
                                        arg);
            }
        }

        // Runs after the writes, so if a write throws, the field keeps its old value and no event
        // fires.
        if (updateAction != null) {
            updateAction.execute();
        }

        if (isReadyForUpdate() && (updateArgs != null)) {
            for (final UpdateArg arg : updateArgs) {
                fireUpdateEvent(arg.getAttribName());
            }
        }
    }
}
