/*
 * Parses and evaluates lambda expressions for the dsji language on top of the shared DslGrammar
 * base. evalLambda is the public entry point: it returns null for null or empty text, has
 * parseLambda build a parser through newParser, parse the lambda and validate it, and then
 * evaluates it against the caller's session. Parser failures are rethrown as StatementException.
 */
package com.melrotia.dsji.util;

import com.google.common.base.Strings;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.grammar.DsjiLexer;
import com.melrotia.dsji.grammar.DsjiParser;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import org.antlr.runtime.RecognitionException;

public class DsjiGrammar
        extends DslGrammar {
    @Hidden
    public DsjiGrammar() {
    }

    @Override
    protected DsjiParser newParser(final String input,
                                   final boolean appendEOF) {
        // A new DsjiLexer is created on each call, so no lexer instance is shared between parses.
        return new DsjiParser(getTokens(new DsjiLexer(),
                                        input,
                                        appendEOF));
    }

    @Hidden
    public LambdaExpr evalLambda(final DsjiSessionContext sessionContext,
                                 final String input)
            throws StatementException {
        try {
            if (Strings.isNullOrEmpty(input)) {
                return null;
            }
            final LambdaExpr lambdaExpr = parseLambda(input);
            lambdaExpr.evaluate(sessionContext);
            return lambdaExpr;
        }
        catch (ParserException e) {
            throw new StatementException(e);
        }
    }

    private LambdaExpr parseLambda(final String input)
            throws ParserException {
        Utils.checkNotNullOrEmpty(input, "Lambda input");
        final DsjiParser parser = newParser(input, false);

        try {
            final LambdaExpr lambda = parser.lambdaExpr();
            // Validation runs before the lambda is returned, so evalLambda only evaluates lambdas
            // that passed validateExpr.
            lambda.validateExpr();
            return lambda;
        }
        catch (DslLexerRecognitionException e) {
            // Lexer errors carry their own recognition exception and message, while the catch
            // below wraps the raw exception together with the input text.
            throw new ParserException(e.getRecognitionException(), e.getMessage());
        }
        catch (final RecognitionException e) {
            throw new ParserException(e, input);
        }
    }
}
