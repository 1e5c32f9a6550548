/*
 * Adds a comma-separated set of words to a word list on the session's connection. The list is the
 * one resolved by getCurrentList from the optional list argument. Authentication is required, and
 * null words are rejected at validation.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public class AddWordsStatement
        extends GalveRenStatement {

    private final List<String> wordList;
    private final String listArg;

    /**
     * Holds the resolved list name after evaluation and is null before evaluateStatement runs.
     */
    public String list;

    public AddWordsStatement(final List<String> wordList, final String listArg) {
        this.wordList = wordList;
        this.listArg = listArg;
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public void validateStatement()
            throws ParserException {
        checkForNullWords(wordList);
    }

    @Override
    public void evaluateStatement(final SessionIO results)
            throws StatementException {

        // Resolved at evaluation time, not at construction, so the list is worked out against the
        // connection's state when the statement runs.
        list = getCurrentList(listArg);
        try {
            getConnection().addWords(list, wordList);
        }
        catch (ShellException e) {
            // A connection failure becomes a StatementException that quotes the list and braces
            // the connection's message; no success line is printed in that case.
            throw new StatementException("Unable to add words to list " + Utils.quote(list) + ": " +
                    Utils.braced(e.getMessage()));
        }

        // For example, adding three words to list "verbs" prints a count of 3 with the suffix from
        // Utils.plural, followed by the quoted list name.
        results.getOutput()
                .println("Added " + wordList.size() + Utils.plural(" word", wordList.size()) +
                        " to list " + Utils.quote(list));
    }

    public static String getUsage() {
        return "add {comma separated words} (from {list})?";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("add", "word", "words", "from", "list");
    }
}
