/*
 * Turns shell input text into DslStatement objects through a parser that each subclass supplies,
 * then validates them and runs them against a session. Single-line evaluation parses one statement
 * and evaluates it, storing the input, any failure and any printed messages in the session's
 * SessionIO, and can record history. Multi-line evaluation parses the whole statement list first,
 * then runs the statements in order and stops at the first failure. Input that starts with "!" or
 * spells HISTORY skips the parser and becomes a HistoryStatement. The evaluate methods print and
 * record parse and evaluation errors on the session rather than throwing them.
 */
package com.melrotia.polydsl.grammar;

import com.google.common.base.Strings;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DslGrammar {
    private static final Log    logger = LogFactory.getLog(DslGrammar.class);

    /**
     * Creates a parser for the given input
     *
     * @param input     text to parse
     * @param appendEOF whether an EOF marker is appended to the input
     * */
    protected abstract GenericDslParser newParser(final String input, final boolean appendEOF);


    /**
     * Helper for subclasses that build a lexer. The input is checked with
     * Utils.checkNotNullOrEmpty, then fed to the lexer with the $EOF$ marker appended when
     * appendEOF is set; for example, "x;" becomes "x;$EOF$".
     */
    protected CommonTokenStream getTokens(final Lexer lexer, final String input, final boolean appendEOF) {
        Utils.checkNotNullOrEmpty(input, "Grammar");
        lexer.setCharStream(new ANTLRStringStream(input + (appendEOF ? "$EOF$" : "")));
        return new CommonTokenStream(lexer);
    }

    public DslStatement parseStatement(final String input, final boolean appendEOF) throws ParserException {
        if (Strings.isNullOrEmpty(input))
            throw new ParserException("Empty grammar input");

        // Any input that begins with "!" goes whole to HistoryStatement without being parsed.
        if (input.startsWith("!"))
            return new HistoryStatement(input);

        // Every semicolon is removed anywhere in the text and case is ignored, so "history;"
        // becomes "history" and matches. The statement is always built from the canonical
        // "HISTORY".
        if (input.replace(";", "").trim().equalsIgnoreCase("HISTORY"))
            return new HistoryStatement("HISTORY");

        try {
            String text = input;

            // Line comments need a trailing newline
            if (text.contains("//"))
                text += "\n";

            // Call the parser
            final GenericDslParser parser = newParser(text, appendEOF);

            // Return the new statement
            final DslStatement stmt = appendEOF ? parser.statementEOF() : parser.statement();
            // Validation runs right after parsing, so structural problems come out of this method
            // as ParserException rather than later during evaluation.
            stmt.validateStatement();
            return stmt;

        } catch (final DslLexerRecognitionException e) {
            // Lexer errors arrive wrapped, and the hint here is the recognition exception's text,
            // not the input; one without a position gives its own message.
            throw new ParserException(e.getRecognitionException(),
                                      e.getRecognitionException() == null ? e.getMessage() : e.getRecognitionException().toString());

        } catch (final RecognitionException e) {
            // The raw input becomes the hint that callers print after "Syntax error.".
            throw new ParserException(e, input);
        }
    }

    /**
     * Always parses with the EOF marker. Every statement is validated before the list is returned,
     * so one invalid statement rejects the whole list before anything runs. For lexer errors, the
     * hint here is the wrapper's own message, unlike in parseStatement.
     */
    public List<DslStatement> parseStatements(final String input) throws ParserException {
        try {
            final GenericDslParser parser = newParser(input, true);
            final List<DslStatement> stmtList = parser.statementList();
            for (final DslStatement stmt : stmtList)
                stmt.validateStatement();
            return stmtList;

        } catch (final DslLexerRecognitionException e) {
            throw new ParserException(e.getRecognitionException(), e.getMessage());

        } catch (final RecognitionException e) {
            throw new ParserException(e, input);
        }
    }

    /**
     * Calls a no-argument parser rule by name through reflection; for example,
     * invokeRule("statement", text, false) calls parser.statement(). The cast to T is unchecked
     * and erased, so a wrong result type fails with ClassCastException where the caller assigns
     * the result. Any failure, including an unknown rule name or a recognition error inside the
     * rule, becomes InvalidGrammarRuleException.
     */
    public <T> T invokeRule(final String production, final String input, final boolean appendEOF) {
        try {
            final GenericDslParser parser = newParser(input, appendEOF);
            final Method method = parser.getClass().getMethod(production);
            final Object retval = method.invoke(parser);
            @SuppressWarnings("unchecked") final T typedVal = (T) retval;
            return typedVal;
        } catch (final Exception e) {
            throw new InvalidGrammarRuleException(production, e);
        }
    }

    /**
     * Trims the text and appends ";" unless the result is empty, starts with "!" or already ends
     * with ";". Null passes through as null; for example, "  show x " becomes "show x;".
     */
    private String appendSemiIfNeeded(final String text) {
        String input = text;

        if (input != null) {

            input = text.trim();

            if (!Strings.isNullOrEmpty(input)
                    && !input.startsWith("!")
                    && !input.endsWith(";"))
                input += ";";
        }

        return input;
    }

    /**
     * Null or blank lines run nothing and count as no success. Parse and evaluation errors are printed to the session
     * output and recorded via setExceptionThrown, never thrown.
     */
    public void evaluateSingleLine(final DslSessionContext sessionContext,
                                          final String lineInput,
                                          final boolean useHistory,
                                          final boolean addTerminator,
                                          final boolean allowEOF) {
        final SessionIO results = sessionContext.getSessionIO();
        // The check trims, so a line of only spaces is rejected here, although parseStatement
        // would reject only null or empty text.
        if ((lineInput == null) || (lineInput.trim().length() == 0)) {
            results.setInput(lineInput);
            results.setExceptionThrown(new ParserException("Empty grammar input"));
            return;
        }

        final DslStatement stmt;

        // The possibly terminated text is stored first and then read back for parsing, error
        // output and history, so every later step sees the same string.
        results.setInput(addTerminator ? appendSemiIfNeeded(lineInput) : lineInput);

        try {
            stmt = parseStatement(results.getInput(), allowEOF);
        } catch (final ParserException e) {
            // A line that fails to parse is still saved to history, with the input used as both
            // the entry and its output.
            if (useHistory && sessionContext.getUserHistory() != null)
                sessionContext.getUserHistory()
                              .saveToHistory(sessionContext.getSessionIO()
                                                           .getInput(), sessionContext.getSessionIO()
                                                                                      .getInput());
            results.setExceptionThrown(e);
            // The hint is printed after the input, wrapped by Utils.braced.
            results.getOutput()
                   .println(results.getInput() + ": Syntax error. " + Utils.braced(e.getHint()));
            return;
        }

        try {
            stmt.evaluateStatement(sessionContext);
        } catch (final ShellException e) {
            results.setExceptionThrown(e);
            results.getOutput()
                   .println(e.getMessage());
            // A ShellException is logged at info level; any other Throwable, including an Error,
            // is logged at error level below.
            logger.info(e);
            return;
        } catch (final Throwable e) {
            results.setExceptionThrown(e);
            results.getOutput()
                   .println(e.getMessage());
            logger.error(e);
            return;
        } finally {
            // This finally block runs after the catch blocks return as well, so a statement that
            // failed during evaluation is still recorded if saveToHistory allows it.
            // getHistoryOutput may change the text that is stored.
            if (useHistory
                    && sessionContext.getUserHistory() != null
                    && stmt.saveToHistory()) {
                sessionContext.getUserHistory()
                              .saveToHistory(sessionContext.getSessionIO()
                                                           .getInput(),
                                             stmt.getHistoryOutput(sessionContext.getSessionIO()
                                                                                 .getInput()));
            }
        }
    }

    /**
     * Unlike evaluateSingleLine, this method records no history, skips the blank-input check and
     * the semicolon insertion, and stops at the first failing statement. The effects of earlier
     * statements stay in place.
     */
    public void evaluateMultiLine(final DslSessionContext sessionContext, final String text) {
        final SessionIO results = sessionContext.getSessionIO();
        final List<DslStatement> stmtList;

        results.setInput(text);

        try {
            stmtList = parseStatements(sessionContext.getSessionIO()
                                                     .getInput());
        } catch (final ParserException e) {
            results.setExceptionThrown(e);
            results.getOutput()
                   .println(sessionContext.getSessionIO()
                                          .getInput() + ": Syntax error. " + Utils.braced(e.getHint()));
            return;
        }

        try {
            for (final DslStatement stmt : stmtList) {
                stmt.evaluateStatement(sessionContext);
            }
        } catch (final ShellException e) {
            results.setExceptionThrown(e);
            results.getOutput()
                   .println(e.getMessage());
            logger.info(e);
        } catch (final Throwable e) {
            results.setExceptionThrown(e);
            results.getOutput()
                   .println(e.getMessage());
            logger.error(e);
        }
    }
}
