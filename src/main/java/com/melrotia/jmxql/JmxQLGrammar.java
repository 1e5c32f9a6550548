/*
 * Turns JmxQL query text into a JMX QueryExp. asQueryExp builds a parser with newParser, which
 * feeds the text plus an end marker through the lexer this object owns. It then runs the jmxQLExpr
 * rule, asks the result for its QueryExp, and folds each failure into StatementException.
 * decodeEscapedChar is a static helper that turns one backslash escape token into its character.
 */
package com.melrotia.jmxql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.melrotia.jmxql.grammar.JmxQLLexer;
import com.melrotia.jmxql.grammar.JmxQLParser;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.QueryExp;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;

public class JmxQLGrammar {

    /**
     * Holds the last text that was tokenized, including any appended end marker; it stays null
     * until the first parse.
     */
    private String input;
    /**
     * One lexer is reused, and each getTokens call gives it a new char stream.
     */
    private final Lexer lexer = new JmxQLLexer();

    public JmxQLGrammar() {
        this.input = null;
    }

    private Lexer getLexer() {
        return lexer;
    }

    public String getInput() {
        return this.input;
    }

    private void setInput(final String input) {
        this.input = input;
    }

    public JmxQLParser newParser(final String input, final boolean appendEOF) {
        return new JmxQLParser(getTokens(input, appendEOF));
    }

    private CommonTokenStream getTokens(final String input, final boolean appendEOF) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(input), "Input cannot be null or empty.");
        // With appendEOF set, the marker "$EOF$" is added to the text, so "a = 1" becomes "a =
        // 1$EOF$".
        this.setInput(input + (appendEOF ? "$EOF$" : ""));
        this.getLexer().setCharStream(new ANTLRStringStream(this.getInput()));
        return new CommonTokenStream(this.getLexer());
    }

    /**
     * Text without a leading backslash is returned unchanged, and each named escape maps to its
     * character. Anything not decoded ends in DslLexerRecognitionException, which is unchecked
     * because this method declares no throws.
     */
    public static String decodeEscapedChar(final String str) {
        String msg = "";

        try {
            if (!str.startsWith("\\")) {
                return str;
            }

            if (str.equals("\\b")) {
                return "\b";
            }
            if (str.equals("\\t")) {
                return "\t";
            }
            if (str.equals("\\n")) {
                return "\n";
            }
            if (str.equals("\\f")) {
                return "\f";
            }
            if (str.equals("\\r")) {
                return "\r";
            }
            if (str.equals("\\'")) {
                return "'";
            }
            if (str.equals("\\\"")) {
                return "\"";
            }
            if (str.equals("\\\\")) {
                return "\\";
            }
            if (str.length() > 2 && str.startsWith("\\u")) {
                final String nums = str.substring(2);
                final int val = Integer.parseInt(nums, 16);
                final char[] ub = Character.toChars(val);
                return new String(ub);
            }
            if (str.length() > 1) {
                final String nums = str.substring(1);
                final Character val = (char) Integer.parseInt(nums, 8);
                return val.toString();
            }
        }
        catch (Throwable e) {
            // Any failure, including a null str, is caught so that the message names the exception
            // class and its text before the one common exception is thrown.
            msg = " - " + e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        // Also reached with no exception at all, for example a lone backslash, which leaves msg
        // empty.
        throw new DslLexerRecognitionException(null, "Unable to parse: " + str + msg);
    }

    public QueryExp asQueryExp(final String query)
            throws StatementException {
        // Null gives no query; an empty string fails in getTokens and is reported below.
        if (query == null) {
            return null;
        }
        try {
            final JmxQLParser parser = this.newParser(query, true);
            final GenericQueryExpr expr = parser.jmxQLExpr();
            return expr.getQueryExp();
        }
        catch (RecognitionException e) {
            throw new StatementException(e);
        }
        catch (JmxQLException e) {
            throw new StatementException(e);
        }
        // Lexer and reportError failures, bad escapes, out-of-range numbers and empty input.
        catch (DslLexerRecognitionException e) {
            throw new StatementException(e);
        }
        catch (IllegalArgumentException e) {
            throw new StatementException(e);
        }
    }
}
