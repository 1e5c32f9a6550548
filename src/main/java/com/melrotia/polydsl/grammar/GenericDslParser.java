package com.melrotia.polydsl.grammar;

import java.util.List;

import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

/**
 * Base of the generated DSL parsers: DslGrammar calls these three rules.
 */
public abstract class GenericDslParser
        extends Parser {

    protected GenericDslParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    public abstract List<DslStatement> statementList() throws RecognitionException;

    public abstract DslStatement statementEOF() throws RecognitionException;

    public abstract DslStatement statement() throws RecognitionException;

    /**
     * Called from each rule's catch: a recognition error ends the parse.
     */
    protected void handleRecognitionException(final RecognitionException re) throws RecognitionException {
        throw re;
    }
}
