/*
 * Defines the contract shared by expression nodes. It covers validation at parse time through
 * validateExpr, type checks through validateTypes, and evaluation in one of three evaluate forms
 * that supply either a parent or a session context and variables. The result is then read through
 * getValue or through the ObjectWrapper from computeExpr. The contract also covers cast names,
 * static-reference marking, reflective method and field access on the value, and reference-kind
 * tests used by operators that need an assignable target.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ObjectWrapper;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;

public interface GenericExpr {
    public String getName();

    public void validateExpr()
            throws ParserException;

    public boolean isTopLevelExpr();

    public SessionIO getExecutionIO();

    public boolean saveToHistory();

    public Class<?> validateTypes(GenericExpr parent)
            throws StatementException;

    /**
     * The evaluated flag can be cleared with setEvaluated(false); LambdaBody clears it on all its
     * statements at the start of each call.
     */
    public boolean isEvaluated();

    public void setEvaluated(boolean hasBeenEvaluated);

    public TypeManager getTypeManager();

    public DsjiSessionContext getSessionContext();

    public Variables getVariables();

    public GenericExpr evaluate(GenericExpr parent)
            throws StatementException;

    public GenericExpr evaluate(DsjiSessionContext userContext)
            throws StatementException;

    public GenericExpr evaluate(DsjiSessionContext sessionContext, Variables variables)
            throws StatementException;

    Class <?> getExprType()
        throws StatementException;

    public Object getValue()
            throws StatementException;

    public GenericExpr getExpr(int index);

    public ObjectWrapper computeExpr()
            throws StatementException;

    public ObjectWrapper getObjectWrapper(DsjiSessionContext sessionContext)
            throws StatementException;

    public TypeProxy getTypeProxy()
            throws StatementException;

    public void setCastName(String castName);

    public boolean isReadOnly();

    public void setStaticReference(boolean staticRef);

    public boolean isStaticReference();

    public String getCastClassName();

    public boolean hasCastClass();

    public Class<?> getCastClass()
            throws StatementException;

    public Object invokeMethod(String methodName, Parameters params)
            throws StatementException;

    public Object invokeStaticMethod(String methodName, Parameters params)
            throws StatementException;

    public Object getFieldValue(String fieldName)
            throws StatementException;

    public Object getStaticFieldValue(String fieldName)
            throws StatementException;

    /**
     * IncDecExpr accepts its operand only when one of these three reference tests is true.
     */
    public boolean isArrayElementReference();

    public boolean isAttributeReference();

    public boolean isVariableReference();

    public boolean isAnArray()
            throws StatementException;

    public void setSessionContextAndVariables(GenericExpr expr);
}
