package com.galveren.stmt;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.util.Utils;
import com.galveren.grammar.GalveRenSessionContext;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.StatementOption;
import com.galveren.stmt.options.StatementOption.StatementOptionType;
import com.galveren.wordnik.WordnikConnection;

import java.util.List;
import java.util.Map;

/**
 * Base of the GalveRen statements. Evaluation first checks the login a statement requires and the
 * administrator rights an admin-only one needs, through the session's Wordnik connection.
 */
public abstract class GalveRenStatement
        extends DslStatement {

    private final List<StatementOption> options;

    public GalveRenStatement() {
        this(Lists.<StatementOption>newArrayList());
    }

    public GalveRenStatement(final List<StatementOption> options) {
        this.options = options;
    }

    public boolean requiresAuthentication() {
        return false;
    }

    public boolean isAdminOnly() {
        return false;
    }

    @Override
    public void evaluateStatement(final DslSessionContext sessionContext) throws ShellException {
        final WordnikConnection connection = ((GalveRenSessionContext) sessionContext).getConnection();

        if (this.requiresAuthentication() || this.isAdminOnly())
            connection.validateAuthentication(sessionContext);

        if (this.isAdminOnly() && !connection.isAdministrator())
            throw new ShellException(sessionContext.getSessionIO().getInput() + ": Command requires administrator.");

        super.evaluateStatement(sessionContext);
    }

    /**
     * Rejects options the statement does not take and option values of the wrong kind.
     */
    @Override
    public void validateStatement() throws ParserException {
        for (final StatementOption option : this.getOptions())
            option.validateOption();
    }

    protected WordnikConnection getConnection() {
        return ((GalveRenSessionContext) getSessionContext()).getConnection();
    }

    protected List<StatementOption> getOptions() {
        return this.options;
    }

    /**
     * The value this statement gives the option, the last one when given twice, or null.
     */
    protected String getOptionValue(final OptionType optionType) {
        String value = null;
        for (final StatementOption option : this.getOptions())
            if (option.getOptionType() == optionType)
                value = option.getValue();
        return value;
    }

    /**
     * The word in force for the type's options, or null when none was given.
     */
    protected String getCurrentWord(final StatementOptionType type) {
        final StatementOption word = getConnection().getCurrentOptions(type).get(OptionType.WORD);
        return (word == null) ? null : word.getValue();
    }

    /**
     * Moves the type's skip option on by amount, from its default when it is not set.
     */
    protected void incrementSkipValue(final StatementOptionType type, final long amount) {
        final Map<OptionType, StatementOption> current = getConnection().getCurrentOptions(type);
        final StatementOption skip = current.get(OptionType.SKIP);
        final long skipValue = Long.parseLong((skip == null) ? OptionType.SKIP.getDefaultValue() : skip.getValue());
        new StatementOption(type, OptionType.SKIP, Long.toString(skipValue + amount)).updateOptions(current);
    }

    /**
     * The list given, or else the session's current list.
     */
    protected String getCurrentList(final String listArg) throws StatementException {
        if (!Strings.isNullOrEmpty(listArg))
            return listArg;

        if (Strings.isNullOrEmpty(getConnection().getCurrentList()))
            throw new StatementException("No list specified.");

        return getConnection().getCurrentList();
    }

    protected void checkForNullWords(final List<String> words) throws ParserException {
        for (final String word : words)
            validateNonNullWord(word);
    }

    protected void validateNonNullWord(final String word) throws ParserException {
        if (word == null)
            throw new ParserException("Word must be specified.");
    }

    protected void validateWordArg(final String word) throws ParserException {
        for (int i = 0; i < word.length(); i++) {
            final char ch = word.charAt(i);
            if (!isValidWordChar(ch))
                throw new ParserException("Invalid word character: " + ch);
        }
    }

    /**
     * Letters, digits, hyphens, apostrophes and the spaces of a quoted phrase.
     */
    public static boolean isValidWordChar(final char ch) {
        return Character.isLetterOrDigit(ch) || ch == '-' || ch == '\'' || ch == ' ';
    }

    /**
     * What the statement's messages say the results are for; by default its options.
     */
    protected String getOptionMsg() {
        final List<String> msgs = Lists.newArrayList();
        for (final StatementOption option : this.getOptions())
            msgs.add(option.getValueMsg());
        return Joiner.on(", ").skipNulls().join(msgs);
    }

    protected String getResultsMsg(final String desc) {
        return Utils.capitalize(desc) + " for " + getOptionMsg() + ":";
    }

    protected String getNoResultsMsg(final String desc) {
        return "No " + desc + " found for " + getOptionMsg() + ".";
    }

    protected String getFailMsg(final String desc, final ShellException e) {
        return Joiner.on(" ").skipNulls().join("Unable to get", desc, Strings.isNullOrEmpty(getOptionMsg()) ? null : "for " + getOptionMsg())
                + ": " + Utils.braced(e.getMessage());
    }
}
