/*
 * Character literal node that keeps the raw text beside the parsed char. Bad text is accepted at
 * construction and rejected only when types are validated, and toString re-escapes the char for
 * output.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import org.apache.commons.text.StringEscapeUtils;

public class CharacterLiteral
        extends GenericLiteral<Character> {
    private final String originalValue;

    public CharacterLiteral(final String value) {
        // Null or empty text stores a space as a placeholder; validateTypes reports the empty case
        // later by checking originalValue, not the stored char.
        super((value != null && value.length() > 0) ? value.charAt(0) : ' ');
        originalValue = value;
    }

    @Override
    public Class<?> validateTypes(final GenericExpr parentExpr)
            throws StatementException {
        if (originalValue == null || originalValue.length() == 0) {
            throw new StatementException("Invalid character: ''");
        }
        else if (originalValue.length() > 1) {
            throw new StatementException("Invalid character: " + Utils.squote(originalValue));
        }

        return super.validateTypes(parentExpr);
    }

    @Override
    public Class<?> getExprType()
            throws StatementException {
        return Character.class;
    }

    @Override
    public String toString() {
        // Escaped like a string, plus the single quote, so the text lexes back to the same value.
        return "\'" + StringEscapeUtils.escapeJava(getLiteralValue().toString()).replace("'", "\\'") + "\'";
    }
}
