/*
 * Entry point for the DSJI shell: main parses the command line and then builds and runs the shell.
 * It registers three options whose actions run during processArgs; the usage and version actions
 * print and end the process, while the multiline action only sets a static flag. That flag is read
 * after parsing to construct the shell, so option processing must finish before the constructor
 * runs. The constructor gives the base shell a fresh session context and then registers the
 * DsjiTypes proxies with that context's type manager.
 */
package com.melrotia.dsji;

import com.google.common.collect.Lists;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.util.VersionInfo;
import com.melrotia.util.args.CommandLineOption;
import com.melrotia.util.args.CommandLineOptions;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DsjiCommandLine
        extends DslCommandLine {
    private static final Log logger = LogFactory.getLog(DsjiCommandLine.class);
    /**
     * Built straight on System.out without autoflush, so output stays buffered until flush is
     * called.
     */
    protected static final PrintWriter console = new PrintWriter(System.out);
    /**
     * Written only by the multiline option's action and read once in main; it must be set before
     * the shell is constructed.
     */
    private static boolean isMultiLine = false;

    public static void main(final String[] argv)
            throws StatementException {

        final CommandLineOptions opts = new CommandLineOptionsWithProperties(DsjiCommandLine.class, argv);

        // The multiline action only records the flag; the shell is built later with its value.
        opts.addCommandLineOption(new CommandLineOption(new String[]
                                                        {"--multiline", "-ml"}, false, 0, true, new CommandLineOption.Action() {
            @Override
            public void assignArg(final Object value) {
                isMultiLine = true;
            }
        })
                ,
                                  new CommandLineOption("--usage", false, 0, false, new CommandLineOption.Action() {
                                      @Override
                                      public void assignArg(final Object value) {
                                          // The printed name comes from the shell class held by
                                          // the options object.
                                          console.println("Usage: java " + opts.getShellClass().getName() + " [-options]");
                                          console.println("where options include:");
                                          console.println("\t--usage                  print this message");
                                          console.println("\t-c,--config    filename  properties file");
                                          console.println("\t-v,--version             print version info and exit");
                                          console.println("\t-ml,--multiline          supports mutiline input");
                                          // The flush must come before System.exit, or the
                                          // buffered usage text would be lost.
                                          console.flush();
                                          // Exits with status 1 before any shell is created.
                                          System.exit(1);
                                      }
                                  })
                ,
                                  new CommandLineOption(new String[]
                                                        {"--version", "-v"}, false, 0, false, new CommandLineOption.Action() {
                                      @Override
                                      public void assignArg(final Object value) {
                                          console.println("Dsji version: " + VersionInfo.getVersion());
                                          // Flushes for the same reason as the usage action,
                                          // before exiting with status 1.
                                          console.flush();
                                          System.exit(1);
                                      }
                                  }));

        // Runs the actions of the options found in argv, so isMultiLine has its final value only
        // after this call.
        opts.processArgs();

        final DsjiCommandLine commandLine = new DsjiCommandLine(isMultiLine);
        commandLine.run();
    }

    @Override
    public DsjiSessionContext getUserContext() {
        // The constructor passes a DsjiSessionContext to the base class, which makes this cast
        // hold for that context.
        return (DsjiSessionContext) super.getUserContext();
    }

    public DsjiCommandLine(final boolean isMultiLine)
            throws StatementException {
        super(new DsjiSessionContext(new TypeManager(), Variables.newUserVariables(null)), "DSJI", isMultiLine, true);

        // Runs after super, because the context the base class now holds is where the type manager
        // comes from; each DsjiTypes constant supplies a TypeProxy.
        getUserContext().getTypeManager().addTypes(DsjiTypes.class);
    }

    @Override
    protected List<List<String>> getCompletions() {
        // Holds a single group of completions, taken from the history statement.
        final List<List<String>> vals = Lists.newArrayList();
        vals.add(HistoryStatement.getCompletions());
        return vals;
    }
}
