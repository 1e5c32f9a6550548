/*
 * Describes one accepted command line switch: its spellings, whether it is required, whether it
 * may appear only once, whether it takes a value, and the Action that receives that value. The
 * constructor checks and trims each spelling. The parser calls matches to compare an argument with
 * the spellings and sets foundOption once the switch has been seen.
 */
package com.melrotia.util.args;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class CommandLineOption {
    private final boolean                   required;
    private final boolean                   singleton;
    /**
     * Only compared with zero by the parser, so any positive count consumes exactly one following
     * argument.
     */
    private final int                       argCount;
    private final Action                    action;
    private final List<String>              options     = Lists.newArrayList();
    private       boolean                   foundOption = false;


    public CommandLineOption(final String option,
                             final boolean required,
                             final int argCount,
                             final boolean singleton,
                             final Action action) {
        this(new String[]{option}, required, argCount, singleton, action);
    }

    public CommandLineOption(final String[] options,
                             boolean required,
                             final int argCount,
                             boolean singleton,
                             final Action action) {
        this.required = required;
        this.singleton = singleton;
        this.argCount = argCount;
        this.action = action;
        // An empty array leaves options empty, and getDesc would then throw on get(0).
        for (final String option : options) {
            if (Strings.isNullOrEmpty(option)) {
                throw new RuntimeException("Null or zero-length command line options not allowed");
            }

            if (!option.trim()
                       .startsWith("-")) {
                throw new RuntimeException("Command line options requires a - or -- prefix");
            }

            // Spellings are stored trimmed, but matches compares the argument as given, so " -c"
            // does not match "-c".
            getOptions().add(option.trim());
        }
    }


    public boolean matches(String arg) {
        for (String option : getOptions()) {
            // Case-insensitive: "--CONFIG" matches a stored "--config".
            if (arg.equalsIgnoreCase(option)) {
                return true;
            }
        }
        return false;
    }


    public List<String> getOptions() {
        return options;
    }

    public String getDesc() {
        // The first spelling passed to the constructor names the option in error messages.
        return getOptions().get(0);
    }

    public boolean isSingleton() {
        return singleton;
    }

    public boolean isRequired() {
        return required;
    }


    public int getArgCount() {
        return argCount;
    }

    public Action getAction() {
        return action;
    }

    public boolean isFoundOption() {
        return foundOption;
    }

    public void setFoundOption(boolean foundOption) {
        this.foundOption = foundOption;
    }


    /**
     * Receives the option's value, or null when the option takes none or is run as a validate or
     * init step. Throwing CommandLineArgumentException rejects the input.
     */
    public interface Action {

        void assignArg(Object value)
                throws CommandLineArgumentException;
    }

}
