/*
 * Parses an argument array against registered CommandLineOption objects and drives each option's
 * Action with its value. Options are registered first through addCommandLineOption, which refuses
 * a spelling that is already taken. processArgs then consumes arguments from the front of a copied
 * list, checks required options, and runs all validate actions and then all init actions with a
 * null value. Any CommandLineArgumentException is logged and printed, runs the usage option's
 * action if one is registered, and ends the process with status 1.
 */
package com.melrotia.util.args;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("SpellCheckingInspection")
public class CommandLineOptions {
    private static final Log         logger         = LogFactory.getLog(CommandLineOptions.class);
    /**
     * Wraps System.out; the error path flushes after printing so the message is written before
     * System.exit.
     */
    private static final PrintWriter console        = new PrintWriter(System.out);
    // Options
    private final        List<CommandLineOption>   allowedOptions = Lists.newArrayList();
    private final        List<CommandLineOption.Action> validateActionList = Lists.newArrayList();
    private final        List<CommandLineOption.Action> initActionList     = Lists.newArrayList();
    private final        Class<?>                  shellClass;
    /**
     * Spelling of the option whose action is run with null to print usage after a parse error;
     * null or empty skips that step.
     */
    private final        String                    usageOption;
    // Passed in
    private final        String[]                  commandLineArgs;

    public CommandLineOptions(final Class<?> shellClass,
                              final String[] argv) {
        // Defaults the usage option to "--usage".
        this(shellClass, "--usage", argv);
    }

    public CommandLineOptions(final Class<?> shellClass,
                              final String usageOption,
                              final String[] argv) {
        this.shellClass = shellClass;
        this.usageOption = usageOption;
        this.commandLineArgs = argv;
    }

    private List<CommandLineOption> getAllowedOptions() { return this.allowedOptions; }

    public String[] getCommandLineArgs() { return this.commandLineArgs; }

    private String getUsageOption() { return this.usageOption; }

    public Class<?> getShellClass() { return this.shellClass; }

    /**
     * Returns the first registered option with a matching spelling, or null if none matches.
     */
    protected CommandLineOption getOption(String option) {
        for (CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(option)) {
                return opt;
            }
        }
        return null;
    }

    protected boolean hasOption(String option) {
        for (CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(option)) {
                return true;
            }
        }
        return false;
    }

    public void addValidateAction(CommandLineOption.Action... actions) {
        this.validateActionList.addAll(Arrays.asList(actions));
    }

    public void addInitAction(CommandLineOption.Action... actions) {
        this.initActionList.addAll(Arrays.asList(actions));
    }

    public CommandLineOptions processArgs() {
        try {
            // A mutable copy is needed because arguments are removed as they are consumed; a null
            // argv counts as no arguments.
            final List<String> argList = (this.getCommandLineArgs() != null)
                                         ? Lists.newArrayList(Arrays.asList(this.getCommandLineArgs()))
                                         : Lists.newArrayList();

            while (argList.size() > 0) {
                // processNextArg may remove further elements for option values, so the size is
                // checked again on each pass. E.g. [-c, a.props]: "-c" is removed here and
                // "a.props" by getOptionArg.
                final String val = argList.remove(0);
                this.processNextArg(val, argList);
            }

            // Check if all required options are found
            for (final CommandLineOption opt : this.getAllowedOptions()) {
                // Checked only after every argument has been consumed, so the order of options on
                // the command line does not matter.
                if (!opt.isFoundOption() && opt.isRequired()) {
                    throw new CommandLineArgumentException("The " + opt.getDesc() + " option is required.");
                }
            }

            // Validate
            for (final CommandLineOption.Action action : this.validateActionList) {
                // Every validate action runs before any init action, so initialisation starts only
                // after all checks have passed.
                this.execute(action, null);
            }

            // Initialize
            for (final CommandLineOption.Action action : this.initActionList) {
                this.execute(action, null);
            }
        }
        catch (final CommandLineArgumentException e) {
            logger.error(e.getMessage());
            console.println(e.getMessage());
            console.flush();
            try {
                if (!Strings.isNullOrEmpty(this.getUsageOption())) {
                    // Only print if usageOption is defined
                    if (this.hasOption(this.getUsageOption())) {
                        // getOption cannot return null here because hasOption has just matched.
                        this.getOption(this.getUsageOption())
                            .getAction()
                            .assignArg(null);
                    }
                }
            }
            catch (final CommandLineArgumentException e1) {
                logger.error(e1.getMessage());
            }
            // Ends the JVM, so processArgs returns only when parsing succeeded.
            System.exit(1);
        }
        return this;
    }

    public CommandLineOptions addCommandLineOption(final CommandLineOption... options) {
        this.addCommandLineOption(Lists.newArrayList(options));
        return this;
    }

    public CommandLineOptions addCommandLineOption(final List<CommandLineOption> options) {
        for (final CommandLineOption option : options) {
            for (final String opt : option.getOptions()) {
                // A clash with an option that is already registered throws an unchecked
                // RuntimeException, treating it as a setup error rather than a user error.
                if (this.hasOption(opt)) {
                    throw new RuntimeException("Command line option " + opt + " used multiple times");
                }
            }
            this.getAllowedOptions().add(option);
        }
        return this;
    }

    private void execute(final CommandLineOption.Action action,
                         final Object arg)
            throws CommandLineArgumentException {
        // A null action is skipped.
        if (action != null) {
            action.assignArg(arg);
        }
    }

    private void processNextArg(final String arg,
                                final List<String> args)
            throws CommandLineArgumentException {
        for (final CommandLineOption opt : this.getAllowedOptions()) {
            if (opt.matches(arg)) {
                // A repeated singleton option fails. Other options call their action once per
                // occurrence, e.g. "-c a -c b" delivers "a" and then "b".
                if (opt.isFoundOption() && opt.isSingleton()) {
                    throw new CommandLineArgumentException("Multiple values for " + opt.getDesc() + " option not allowed");
                }
                else {
                    opt.setFoundOption(true);
                }
                // A positive argCount takes the next argument as the value; zero passes null to
                // the action.
                final String argval = (opt.getArgCount() > 0) ? this.getOptionArg(args, opt.getDesc()) : null;
                opt.getAction()
                   .assignArg(argval);
                return;
            }
        }
        // Text starting with "-" is reported as an unknown option, anything else as a stray
        // argument.
        throw new CommandLineArgumentException((arg.startsWith("-")) ? ("Unknown option: " + arg) : ("Invalid argument: " + arg));
    }

    private String getOptionArg(final List<String> argList,
                                final String desc)
            throws CommandLineArgumentException {
        if (argList.size() == 0) {
            throw new CommandLineArgumentException("Missing " + desc + " value");
        }

        final String arg = argList.remove(0);
        // A following token starting with "-" counts as a missing value, so values cannot begin
        // with "-", e.g. "-5".
        if (arg.startsWith("-")) {
            throw new CommandLineArgumentException("Missing " + desc + " value");
        }
        return arg;
    }
}
