/*
 * Ties a named variable to the expression that holds its value, and tracks the variable's id and
 * whether it has changed. Construction creates a Variable for it and points the expression's
 * object wrapper back at this reference. addListener registers ReferenceListeners on a
 * DsjiShellObject value or on an array element. Those listeners log updates, and on deletion they
 * null the variable or the array slot; removeListener unregisters them under the same names.
 * Serializer lookups go through the expression's TypeProxy.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IntermediateExpr;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.dsji.type.Variable;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.LogFactory;

import static com.melrotia.util.LogLevel.Info;
import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

public class Reference {
    private static final org.apache.commons.logging.Log logger = LogFactory.getLog(Reference.class);

    /**
     * -1 means no id has been assigned: isInsertableElement is true, and any other value set
     * through setVariableId makes isUpdatableElement true instead.
     */
    private long variableId = -1;
    private boolean persisted = true;
    private GenericExpr expr = null;
    /**
     * Set by setExpr, setToNull and the array-slot delete handler, and cleared only through
     * resetUpdateStatus or setUpdated(false).
     */
    private final AtomicBoolean updated = new AtomicBoolean(false);
    private final Variable variable;
    private final String name;

    /**
     * Its name is the key a DsjiShellObject stores it under, so an object holds at most one
     * reference listener per name.
     */
    public abstract static class ReferenceListener {
        private final String name;

        protected ReferenceListener(final String name) {
            this.name = name;
        }

        public String getName() { return this.name; }

        public abstract void onUpdate(final DsjiShellObject shellObject, final String attribName)
                throws StatementException;

        public abstract void onDelete(final DsjiShellObject shellObject) throws StatementException;
    }

    public Reference(final DsjiSessionContext sessionContext, final String name, final GenericExpr expr)
            throws StatementException {
        // name and expr are assigned before this reference is handed to the Variable and to the
        // object wrapper.
        this.name = name;
        this.expr = expr;
        this.variable = new Variable(sessionContext, this);

        expr.getObjectWrapper(sessionContext).setReference(this);
    }

    public String getName() { return this.name; }

    public boolean isUpdatableElement() { return getVariableId() != -1L; }

    public boolean isInsertableElement() { return getVariableId() == -1L; }

    public GenericExpr getExpr() { return this.expr; }

    public Variable getVariable() throws StatementException {
        // Re-evaluates the variable on every call before returning it.
        this.variable.evaluate();
        return this.variable;
    }

    public void resetUpdateStatus() { setUpdated(false); }

    public boolean isPersisted() { return this.persisted; }

    public void setPersisted(final boolean persisted) { this.persisted = persisted; }

    public boolean isReadOnly() { return getExpr().isReadOnly(); }

    public void setUpdated(final boolean val) { this.updated.set(val); }

    public void setExpr(final GenericExpr expr) {
        setUpdated(true);
        this.expr = expr;
    }

    public boolean isUpdated() { return this.updated.get(); }

    public boolean hasSerialization() throws StatementException { return getSerializer() != null; }

    public long getVariableId() { return this.variableId; }

    public boolean isAnArray() throws StatementException { return getExpr().isAnArray(); }

    public void setVariableId(final long variableId) { this.variableId = variableId; }

    /**
     * Falls back to "null value" or "Unknown type" rather than throwing, so toString can never
     * fail; an unassigned reference prints like "(-1 x java.lang.String)".
     */
    public String getClassName() {
        try {
            final Object val = getExpr().getValue();
            return (val != null) ? val.getClass().getName() : "null value";
        } catch (StatementException e) {
            return "Unknown type";
        }
    }

    @Override
    public String toString() {
        return format("(%d %s %s)", getVariableId(), getName(), getClassName());
    }

    public void addListener()
            throws StatementException {
        // A null value means there is no object to listen to, so nothing is registered.
        final Object val = getExpr().getValue();

        if (val == null)
            return;

        if (val instanceof DsjiShellObject) {
            final DsjiShellObject shellObject = (DsjiShellObject)val;
            if (!val.getClass().isArray()) {
                // The listener is named after this reference, which is the name removeListener()
                // later uses to find it.
                final String name = getName();
                shellObject.addReferenceListener(new ReferenceListener(getName()) {
                    @Override
                    public void onUpdate(final DsjiShellObject shellObject, final String attribName)
                            throws StatementException {
                        final String msg = format("Variable %s updated [%s %s modified]",
                                                  name,
                                                  shellObject.getClass().getSimpleName(),
                                                  attribName);
                        // Logs through the variable's user context with the flag set to true,
                        // unlike the false that Log passes.
                        getVariable().getUserContext().addLogEntry(logger, Info, true, msg);
                    }

                    @Override
                    public void onDelete(final DsjiShellObject shellObject) throws StatementException {
                        // Replaces the expression with a NULL_VALUE wrapper and marks the
                        // reference updated, so the variable reads null once its object is
                        // deleted.
                        setToNull();

                        final String msg = format("Variable %s set to null after deletion of [%s %s]",
                                                  name,
                                                  shellObject.getClass().getSimpleName(),
                                                  quote(shellObject.getName()));
                        getVariable().getUserContext().addLogEntry(logger, Info, true, msg);
                    }
                });
            }
        }
    }

    public void addListener(final Object val, final int index) {
        if (val != null && val instanceof DsjiShellObject) {
            // Each element listener gets an indexed name built from this reference's name and the
            // slot index.
            final String name = SymbolTable.getIndexRef(getName(), index);

            ((DsjiShellObject)val).addReferenceListener(new ReferenceListener(name) {
                @Override
                public void onUpdate(final DsjiShellObject shellObject, final String attribName)
                        throws StatementException {
                    final String msg = format("Variable %s updated [%s %s modified]",
                                              name,
                                              shellObject.getClass().getSimpleName(),
                                              attribName);
                    // Logs through the shell object's own addLogEntry, which DsjiShellObject
                    // itself implements as a no-op.
                    shellObject.addLogEntry(logger, Info, true, msg);
                }

                @Override
                public void onDelete(final DsjiShellObject shellObject) throws StatementException {
                    // Marks the reference updated, then clears the slot in the array the
                    // expression holds at delete time. Array.set throws if that value is no longer
                    // an array or the index is out of range.
                    setUpdated(true);
                    Array.set(getExpr().getValue(), index, null);

                    final String msg = format("Variable %s set to null after deletion of [%s %s]",
                                              name,
                                              shellObject.getClass().getSimpleName(),
                                              quote(shellObject.getName()));
                    shellObject.addLogEntry(logger, Info, true, msg);
                }
            });
        }
    }

    public void removeListener()
            throws StatementException {
        // Mirrors the two addListener forms: a single shell object is unregistered by this
        // reference's name, and an array element by its indexed name.
        final Object val = getExpr().getValue();

        if (val == null)
            return;

        if (!val.getClass().isArray()) {
            if (val instanceof DsjiShellObject)
                ((DsjiShellObject)val).removeReferenceListener(getName());
        }
        else {
            // Runs only for arrays whose component type is DsjiShellObject or a subtype. Null
            // slots are skipped because no listener was registered for them.
            if (DsjiShellObject.class.isAssignableFrom(val.getClass().getComponentType())) {
                final int length = Array.getLength(val);
                for (int i = 0; i < length; i++) {
                    final DsjiShellObject shellObject = (DsjiShellObject)Array.get(val, i);
                    if (shellObject != null) {
                        final String name = SymbolTable.getIndexRef(getName(), i);
                        shellObject.removeReferenceListener(name);
                    }
                }
            }
        }
    }

    /**
     * Builds the indexed name from the given name rather than getName(), so the caller chooses
     * which base name to remove under.
     */
    public void removeListener(final Object val, final String name, final int index) {
        if (val != null && val instanceof DsjiShellObject)
            ((DsjiShellObject)val).removeReferenceListener(SymbolTable.getIndexRef(name, index));
    }

    public void setToNull() {
        setExpr(new IntermediateExpr(getName(), ObjectWrapper.NULL_VALUE));
    }

    /**
     * Unlike hasSerialization, this dereferences the serializer directly, so a null serializer
     * causes a NullPointerException here.
     */
    public String getSerializerName() throws StatementException {
        final TypeProxy typeProxy = getExpr().getTypeProxy();
        return typeProxy.getSerializer().getSerializedName();
    }

    public Serializer getSerializer() throws StatementException {
        final TypeProxy typeProxy = getExpr().getTypeProxy();
        return typeProxy.getSerializer();
    }
}
