/*
 * Removes a comma-separated set of words from a word list on the session's connection;
 * authentication is required. The list is the one getCurrentList resolves from the optional list
 * argument, and null words are rejected at validation. The resolved name is kept in the public
 * list field, and the confirmation is printed only when the deletion succeeds.
 */
package com.galveren.stmt;

import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public class DeleteWordsStatement
        extends GalveRenStatement {

    public final List<String> wordList;
    public final String listArg;

    public String list;

    public DeleteWordsStatement(final List<String> wordList, final String listArg) {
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

        // Resolved before the try so that the failure message can name the list.
        list = getCurrentList(listArg);

        try {
            getConnection().deleteWords(list, wordList);
            results.getOutput()
                    .println("Deleted " + wordList.size() + Utils.plural(" word", wordList.size()) +
                            " from list " + list);
        }
        catch (ShellException e) {
            // The message carries the word count and quoted list name, and the cause is chained.
            throw new StatementException("Unable to delete " + Utils.plural("word", wordList.size()) +
                    " from list " + Utils.quote(list) + ": " + Utils.braced(e.getMessage()), e);
        }
    }

    public static String getUsage() {
        return "delete {comma separated words} (from list? {list})?";
    }

    public static List<String> getCompletions() {
        return Arrays.asList("delete", "word", "from", "list");
    }
}
