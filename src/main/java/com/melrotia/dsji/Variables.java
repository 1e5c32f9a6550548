/*
 * Holds the variables of one scope in a chain of scopes, each with its own SymbolTable and an
 * optional parent. Lookups check the local table first and then walk up the parents, so the
 * nearest scope wins, while assignments write only to the local table. Removal is different:
 * unassign and clear delete from every level of the chain. newUserVariables builds a Shell scope
 * over a System scope over a given group scope. The session context must be set before the methods
 * that wrap values, look up types or print are called, and toString renders every scope from the
 * root down.
 */
package com.melrotia.dsji;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.grammar.ReadOnlyVariableException;
import com.melrotia.dsji.grammar.UndefinedVariableException;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IntermediateExpr;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.grammar.expr.ValueSourceExpr;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.shellobjects.SymbolTable;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;
import com.melrotia.util.Hidden;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

public class Variables {
    /**
     * The kinds of scope in a chain; each description becomes the heading of that scope's section
     * in toString.
     */
    public enum ScopeType {
        Group("Group System"),
        System("User System"),
        Shell("User Shell"),
        Lambda("Lambda");

        private final String description;

        ScopeType(final String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }
    }

    /**
     * Null marks the root of the chain, where every recursive lookup, removal and listing stops.
     */
    private Variables parentVariables = null;
    /**
     * Stays null until setSessionContext is called; getTypes, describe, evalLambda and getOutput
     * dereference it directly.
     */
    private DsjiSessionContext sessionContext = null;
    private final SymbolTable symbolTable = new SymbolTable();
    private final ScopeType scopeType;

    @Hidden
    public Variables(final ScopeType scopeType, final Variables parentVariables) {
        this.scopeType = scopeType;
        this.setParentVariables(parentVariables);
    }

    @Hidden
    public static Variables newUserVariables(final Variables groupVariables) {
        // The resulting chain runs Shell, then System, then the given group scope, so user
        // assignments land in the Shell table.
        return new Variables(ScopeType.Shell, new Variables(ScopeType.System, groupVariables));
    }

    @Hidden
    public ScopeType getScopeType() {
        return this.scopeType;
    }

    @Hidden
    public void setSessionContext(final DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
        // Propagate the context to the parent scopes, but not into the shared group scope
        if ((this.getParentVariables() != null) && (this.getParentVariables().getScopeType() != ScopeType.Group))
            this.getParentVariables().setSessionContext(sessionContext);
    }

    @Hidden
    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    @Hidden
    public Variables getParentVariables() {
        return this.parentVariables;
    }

    @Hidden
    public SymbolTable getSymbolTable() {
        return this.symbolTable;
    }

    @Hidden
    public void setParentVariables(final Variables variables) {
        this.parentVariables = variables;
    }

    public void clear()
            throws StatementException {
        // The names come from this scope and all parents, in a fresh set built for this call, so
        // removing entries while looping is fine; read-only names are skipped, and the others are
        // removed from every level via unassign.
        for (final String name : this.getAllVariableNames()) {
            if (!this.isReadOnly(name))
                this.unassign(name);
        }
    }

    public Type getType(final String typeName)
            throws UnsupportedTypeException {
        return new Type(this.getSessionContext(), typeName);
    }

    public Type[] getTypes() {
        return this.getSessionContext().getTypeManager().getAllTypes();
    }

    public String[] getReferences(final Object obj)
            throws StatementException {

        // Only DsjiShellObject instances have references to report; any other value, including
        // null, fails here.
        if (!(obj instanceof DsjiShellObject))
            throw new StatementException("Only references to ShellObjects are available");

        final DsjiShellObject shellObject = (DsjiShellObject) obj;
        return shellObject.getReferences();
    }

    public LambdaExpr evalLambda(final String lambdaExpr)
            throws StatementException {
        final DsjiSessionContext sessionContext = this.getSessionContext();
        final DsjiGrammar grammar = sessionContext.getGrammar();
        return grammar.evalLambda(sessionContext, lambdaExpr);
    }

    public String describe(final Object obj)
            throws StatementException {
        // describe returns the same text it prints to the session's console output.
        String retval = getDescription(obj);
        this.getSessionContext().getConsoleOutput().println(retval);
        return retval;
    }

    public String getDescription(final Object obj)
            throws StatementException {
        final PrintString ps = new PrintString();
        // A null object wraps to ObjectWrapper.NULL_VALUE, so its description comes from the null
        // proxy.
        final ObjectWrapper wrapper = ObjectWrapper.create(this.getSessionContext(), obj);
        final TypeProxy typeProxy = wrapper.getTypeProxy();
        ps.print(typeProxy.describe(null, wrapper));
        return ps.toString();
    }

    public boolean isPersisted(final String name) throws StatementException {

        if (!this.isDefined(name))
            throw new UndefinedVariableException(name);

        // The read-only check uses the nearest definition; a read-only variable is rejected with
        // an exception rather than reported as not persisted.
        if (this.getVariable(name).isReadOnly())
            throw new ReadOnlyVariableException(name);

        final Reference reference = this.getReference(name);

        return reference.isPersisted();
    }

    public void setPersisted(final String name, final boolean persist) throws StatementException {

        if (!this.isDefined(name))
            throw new UndefinedVariableException(name);

        if (this.getVariable(name).isReadOnly())
            throw new ReadOnlyVariableException(name);

        final Reference reference = this.getReference(name);
        reference.setPersisted(persist);

        // When persistence is turned off, the reference is queued on this scope's delete list,
        // even if the reference was found in a parent scope.
        if (!persist)
            this.getSymbolTable().addToDeleteList(reference);
    }

    public void unassign(final String name)
            throws StatementException {

        if (!this.isDefined(name))
            throw new UndefinedVariableException(name);

        // Only the nearest definition is checked, yet silentRemove then deletes the name from
        // every scope in the chain, including shadowed copies further up.
        if (this.getVariable(name).isReadOnly())
            throw new ReadOnlyVariableException(name);

        this.silentRemove(name);
    }

    public void assign(final String name, final Object object)
            throws StatementException {
        this.assignVariableWithObject(name, object);
    }

    @Hidden
    public void init(final DsjiSessionContext sessionContext,
                     final VariableDescription... descs)
            throws StatementException {

        // A null varargs array is ignored; an empty one simply defines nothing.
        if (descs != null)
            init(sessionContext, Arrays.asList(descs));
    }

    @Hidden
    public void init(final DsjiSessionContext sessionContext,
                     final Collection<VariableDescription> descs)
            throws StatementException {

        for (final VariableDescription desc : descs) {
            final String name = desc.getName();
            // The duplicate check covers the whole chain, so a name defined in a parent is also
            // rejected; entries before the duplicate remain assigned.
            if (this.getVariable(name) != null)
                throw new StatementException(String.format("Variable %s already defined.", name));
            assignVariable(sessionContext, name, desc.getValueSource());
        }
    }

    @Hidden
    public Variables addVariable(final DsjiSessionContext sessionContext, final String name,
                                 final ValueSource<?> valueSource)
            throws StatementException {
        if (this.getVariable(name) != null)
            throw new StatementException(String.format("Variable %s already defined.", name));
        assignVariable(sessionContext, name, valueSource);
        // Returns this scope so calls can be chained.
        return this;
    }

    @Hidden
    public Reference assignVariable(final String name, final long variableId, final Object obj)
            throws StatementException {
        // The object is wrapped using this scope's session context; the id is set only after the
        // reference has been stored.
        final Reference reference = assignVariable(name, ObjectWrapper.create(this.getSessionContext(), obj));
        reference.setVariableId(variableId);
        return reference;
    }

    @Hidden
    public Reference assignVariableWithObject(final String name, final Object object)
            throws StatementException {
        return assignVariable(name, ObjectWrapper.create(this.getSessionContext(), object));
    }

    @Hidden
    public Reference assignVariable(final String name, final ObjectWrapper wrapper)
            throws StatementException {
        // The expression holds an already wrapped value rather than a source to be evaluated
        // later.
        final IntermediateExpr expr = new IntermediateExpr(name, wrapper);
        return assignVariable(new Reference(this.getSessionContext(), name, expr));
    }

    @Hidden
    public Reference assignVariable(final DsjiSessionContext userContext,
                                    final String name,
                                    final ValueSource<?> valueSource)
            throws StatementException {
        final ValueSourceExpr valueSourceExpr = new ValueSourceExpr(name, valueSource);
        // The expression is bound to the caller's context and to this scope, not to this scope's
        // own context field.
        valueSourceExpr.setSessionContextAndVariables(userContext, this);
        return assignVariable(new Reference(userContext, name, valueSourceExpr));
    }

    @Hidden
    public Reference assignVariable(final Reference reference)
            throws StatementException {
        final String name = reference.getName();
        // Because isDefined and getVariable search the whole chain, a read-only variable in a
        // parent cannot be hidden by a local assignment of the same name.
        if (this.isDefined(name) && this.getVariable(name).isReadOnly())
            throw new ReadOnlyVariableException(reference.getName());
        this.getSymbolTable().assignVariable(reference);
        return reference;
    }

    @Hidden
    public Reference getReference(final String name) {
        // The local table takes precedence, so a shadowing local reference is returned before any
        // parent's.
        if (this.getSymbolTable().isDefined(name))
            return this.getSymbolTable().getReference(name);
        if (this.getParentVariables() != null)
            return this.getParentVariables().getReference(name);
        return null;
    }

    @Hidden
    public GenericExpr getVariable(final String name) {

        if (this.getSymbolTable().isDefined(name))
            return this.getSymbolTable().getVariable(name);

        if (this.getParentVariables() != null)
            return this.getParentVariables().getVariable(name);

        return null;
    }

    public boolean isDefined(final String name) {
        return this.getSymbolTable().isDefined(name) ||
                (this.getParentVariables() != null && this.getParentVariables().isDefined(name));
    }

    public boolean isReadOnly(final String name)
            throws StatementException {
        // Undefined names throw instead of returning false.
        if (!this.isDefined(name))
            throw new UndefinedVariableException(name);
        return this.getVariable(name).isReadOnly();
    }

    @Hidden
    public void reset()
            throws StatementException {
        // Unlike clear, this affects only this scope's table and ignores read-only flags and
        // parents.
        this.getSymbolTable().reset();
    }

    private void silentRemove(String name)
            throws StatementException {

        this.getSymbolTable().remove(name);

        if (this.getParentVariables() != null)
            this.getParentVariables().silentRemove(name);
    }

    public String[] getNames() {
        final Set<String> names = this.getAllVariableNames();
        return names.toArray(new String[names.size()]);
    }

    @Hidden
    public Set<String> getAllVariableNames() {
        // A HashSet removes duplicates when a name is shadowed, and the resulting order is
        // unspecified.
        final Set<String> strList = Sets.newHashSet();
        if (this.getParentVariables() != null)
            strList.addAll(this.getParentVariables().getAllVariableNames());
        strList.addAll(this.getSymbolTable().getVariableNames());
        return strList;
    }

    /**
     * Only names starting with a lowercase letter count toward the column width, matching the
     * uppercase names that getOutput skips.
     */
    private static final Predicate<String> pred =
            new Predicate<String>() {
                public boolean apply(String str) {
                    return !Strings.isNullOrEmpty(str) && Character.isLowerCase(str.charAt(0));
                }
            };

    /**
     * Returns null for any type not listed here; getOutput then prints nothing after the type
     * column.
     */
    protected String getValueAsString(final Object val) {
        if (val instanceof Class || val instanceof Date || val instanceof Boolean || val instanceof Number || val instanceof Type)
            return val.toString();

        else if (val instanceof String) {
            // Escapes are applied before the length check, so each one counts as two characters; a
            // 40-character string is cut to its first 29 characters plus "...", giving 32
            // characters inside the quotes.
            String str = ((String) val).replaceAll("\n", "\\\\n").replaceAll("\t", "\\\\t");
            return String.format("\"%s\"", (str.length() <= 30) ? str : str.substring(0, 29) + "...");
        } else if (val instanceof Character)
            return String.format("'%s'", val);

        else if (val instanceof Variables) {
            return String.format("%d variables defined", ((Variables) val).getAllVariableNames().size());

        } else if (val instanceof ObjectName)
            return String.format("[%s]", val);

        else if (val instanceof ReportOutput) {
            // The report output object is given itself as the argument.
            return ((ReportOutput) val).getReportOutput(val);

        } else
            return null;
    }

    private String getOutput(final int maxNameLen) {
        final PrintString ps = new PrintString();

        // Parents are rendered first, so the root scope comes at the top; the extra newline after
        // a parent's block, whose last line already ends in a newline, leaves a blank line between
        // sections.
        if (this.getParentVariables() != null)
            ps.printf("%s\n", this.getParentVariables().getOutput(maxNameLen));

        final List<String> nameList = Lists.newArrayList(this.getSymbolTable().getVariableNames());
        Collections.sort(nameList);

        ps.printf("** %s Variables **\n", this.getScopeType().getDescription());

        if (nameList.size() == 0)
            ps.println("None defined.");

        for (final String varName : nameList) {
            // Names starting with an uppercase letter are left out of the listing.
            if (Character.isUpperCase(varName.charAt(0)))
                continue;

            try {
                final GenericExpr expr = this.getVariable(varName);
                final Class<?> clazz = expr.getObjectWrapper(this.getSessionContext()).getTypeProxy().getProxyClass();
                // The name is padded to the shared width and the simple class name, with "[]" for
                // arrays, to 25 columns.
                ps.printf("%s : %s", Utils.constantWidth(varName, maxNameLen), Utils.constantWidth(clazz.getSimpleName() + ((expr.isAnArray()) ? "[]" : ""), 25));

                final Object val = expr.getValue();

                if (expr.isAnArray()) {
                    int length = Array.getLength(val);
                    // For example, length 1 prints "1 element" and length 3 prints "3 elements".
                    ps.print(String.format("%d element%s", length, (length == 1) ? "" : "s"));

                } else {
                    final String str;

                    if (val == null)
                        str = "null";
                    else
                        str = this.getValueAsString(val);

                    if (str != null)
                        ps.print(str);
                }
                ps.println();
            } catch (final StatementException e) {
                // The exception is rethrown unchecked because toString cannot declare
                // StatementException.
                throw new IllegalStateException("Should not have reached this point: " + varName, e);
            }
        }
        return ps.toString();
    }

    @Override
    public String toString() {
        // The width is computed over the names of all scopes, so the columns line up across every
        // section.
        final int maxlen = Utils.getMaxWidth(this.getAllVariableNames(), pred);
        return this.getOutput(maxlen);
    }
}
