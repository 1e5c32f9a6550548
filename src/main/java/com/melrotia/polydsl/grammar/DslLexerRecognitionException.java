package com.melrotia.polydsl.grammar;

import org.antlr.runtime.RecognitionException;

/**
 * Carries a recognition error out of a lexer or parser's reportError, which may not throw a
 * checked exception. The recognition exception may be null where no input position is known.
 */
public class DslLexerRecognitionException
        extends RuntimeException {
    private static final long serialVersionUID = -2791505432917713329L;

    private final RecognitionException recognitionException;

    public DslLexerRecognitionException(final RecognitionException recognitionException, final String message) {
        super(message, recognitionException);
        this.recognitionException = recognitionException;
    }

    public RecognitionException getRecognitionException() {
        return this.recognitionException;
    }
}
