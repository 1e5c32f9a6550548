/*
 * A ShellException for input that fails to parse. It carries the ANTLR RecognitionException when
 * there is one, plus a hint string that callers print after "Syntax error.". Both constructors set
 * the hint to the message.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.polydsl.shell.ShellException;

import org.antlr.runtime.RecognitionException;

public class ParserException extends ShellException {
    private static final long serialVersionUID = 7072147433086066444L;

    private final RecognitionException recognitionException;
    private final String hint;

    public ParserException(final RecognitionException recognitionException, final String message) {
        super(message);
        this.hint = message;
        this.recognitionException = recognitionException;
    }

    public ParserException(final String message) {
        super(message);
        this.hint = message;
        // Errors found outside the recognizer, such as empty input, carry no RecognitionException.
        this.recognitionException = null;
    }

    public RecognitionException getRecognitionException() {
        return this.recognitionException;
    }

    /**
     * Builds a report of the message followed by a caret line, with one dash per column before the
     * error position; for example, charPositionInLine 3 gives "---^". Without a
     * RecognitionException, the caret line is left out.
     */
    public String getErrorMessage() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("Error parsing: ")
            .append("\n")
            .append(this.getMessage())
            .append("\n");

        if (this.getRecognitionException() != null) {
            for (int i = 0; i < this.getRecognitionException().charPositionInLine; i++)
                sbuf.append("-");
            sbuf.append("^");
        }

        return sbuf.toString();
    }

    public String getHint() {
        return hint;
    }
}
