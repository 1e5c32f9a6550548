/*
 * Wraps an ANTLR RecognitionException with a message, through the shared DSL lexer exception base.
 */
package com.melrotia.jmxql;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;

import org.antlr.runtime.RecognitionException;

/**
 * Thrown from the JmxQL lexer's and parser's reportError.
 */
public class JmxQLLexerRecognitionException extends DslLexerRecognitionException {
    private static final long serialVersionUID = 4406185044455937719L;

    public JmxQLLexerRecognitionException(final RecognitionException recognitionException, final String message) {
        super(recognitionException, message);
    }
}
