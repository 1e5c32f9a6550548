/*
 * Runs an interactive console on its own service thread. Lines are read through JLine with history
 * and tab completion, and each complete statement goes to the session's grammar. In single-line
 * mode every non-empty line is evaluated. In multi-line mode lines accumulate until one ends with
 * a semicolon. After each evaluation the session output is printed to the console, and reading
 * stops at end of input or at a quit or exit command.
 */
package com.melrotia.polydsl.shell;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.melrotia.util.Utils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import jline.ArgumentCompletor;
import jline.ConsoleReader;
import jline.SimpleCompletor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DslCommandLine
        extends AbstractExecutionThreadService
{
    private static final Log logger = LogFactory.getLog(DslCommandLine.class);

    /**
     * Shared session state: it supplies the grammar and the SessionIO whose output is printed
     * after each statement.
     */
    private final DslSessionContext userContext;
    private InputStream jlineInput = null;
    private PrintWriter jlineOutput = null;
    private final String prompt;
    private final boolean isMultiLine;
    /**
     * appendSemi is passed unchanged to the grammar on every evaluation. isMultiLine chooses which
     * read loop run uses.
     */
    private final boolean appendSemi;

    protected DslCommandLine(final DslSessionContext ctx,
                             final String prompt,
                             final boolean isMultiLine,
                             final boolean appendSemi)
    {
        this.userContext = ctx;
        this.prompt = prompt;
        this.isMultiLine = isMultiLine;
        this.appendSemi = appendSemi;

        // Reads the process's standard input descriptor directly rather than going through
        // System.in.
        this.setJLineInput(new FileInputStream(FileDescriptor.in));

        try
        {
            // The output encoding comes from the jline.WindowsTerminal.output.encoding property
            // and falls back to file.encoding. An encoding the JVM does not support is rethrown
            // unchecked from the constructor.
            this.setJLineOutput(
                    new PrintWriter(new OutputStreamWriter(System.out,
                                                           System.getProperty("jline.WindowsTerminal.output.encoding",
                                                                              System.getProperty("file.encoding")))));
        }
        catch(UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void setJLineInput(InputStream input) {this.jlineInput = input;}

    private InputStream getJLineInput() {return this.jlineInput;}

    private PrintWriter getJLineOutput() {return this.jlineOutput;}

    private void setJLineOutput(PrintWriter jlineOutput) {this.jlineOutput = jlineOutput;}

    public DslSessionContext getUserContext() {return userContext;}

    /**
     * The grammar writes into the session's SessionIO. Its toString returns that output buffer,
     * which is printed and flushed here. The return value is true when no exception was recorded
     * for this statement.
     */
    protected boolean evaluate(final String str) {
        DslSessionContext sessionContext = this.getUserContext();
        sessionContext.getGrammar().evaluateSingleLine(sessionContext, str, true, this.appendSemi, true);
        this.getJLineOutput().println(sessionContext.getSessionIO());
        this.getJLineOutput().flush();
        return sessionContext.getSessionIO().hadSuccess();
    }

    /** Generate lists of strings that are used as static completors */
    protected List<List<String>> getCompletions() {
        return Lists.newArrayList();
    }

    public void run() {

        // Append all the completors to a single list to use below
        List<String> commands = Lists.newArrayList();
        for (List<String> completors : this.getCompletions()) {
            commands.addAll(completors);
        }

        // Every word goes into a single SimpleCompletor. That completor is wrapped in an
        // ArgumentCompletor, which splits the line into arguments before completing.
        SimpleCompletor completor = new SimpleCompletor(commands.toArray(new String[commands.size()]));
        final List<SimpleCompletor> completors = Lists.newArrayList(completor);

        // Create a JLine processor to enable command-line editing and history
        try {
            // The instance initializer of this anonymous subclass configures the reader: the bell
            // is off, history is on, and the completer built above is added.
            final ConsoleReader reader = new ConsoleReader(this.getJLineInput(), this.getJLineOutput()) {
                {
                    setBellEnabled(false);
                    setUseHistory(true);
                    addCompletor(new ArgumentCompletor(completors));
                }
            };

            // Support single and multiline prompts
            Map<Boolean, String> prompts = Maps.newHashMap();
            prompts.put(false, this.prompt + "> ");
            prompts.put(true, "> ");

            // Single line input only
            if (!this.isMultiLine) {
                reader.setDefaultPrompt(prompts.get(false));
                // The quit check trims and lowercases the line, so "q", "  EXIT" and "quitting"
                // all end the loop. A line of only spaces is not empty, so it is passed to
                // evaluate.
                while(true) {
                    // Get a complete line of input
                    final String input = reader.readLine();

                    // End of input
                    if (input == null)
                        break;

                    // Skip blank lines
                    if (Strings.isNullOrEmpty(input))
                        continue;
                    else if (input.trim().equalsIgnoreCase("q") ||
                             input.toLowerCase().trim().startsWith("quit") ||
                             input.toLowerCase().trim().startsWith("exit")) {
                        break;
                    }
                    else
                        evaluate(input);
                }
            }
            else {
                // Multi line input
                final StringBuilder stmtBuffer = new StringBuilder();
                // This flag is true while a statement is incomplete, and it selects the bare "> "
                // prompt for the next read.
                boolean continuation = false;
                while(true) {
                    // Get a single line of input
                    final String input = reader.readLine(prompts.get(continuation));

                    // Unlike single-line mode, this check does not trim and has no "q" shortcut,
                    // so " quit" is treated as input. A quit typed mid-statement ends the loop
                    // with the buffered text unevaluated.
                    if (input == null || input.toLowerCase().startsWith("quit") || input.toLowerCase().startsWith("exit"))
                        break;
                    else if (Utils.isValidString(input)) {
                        // Lines are joined with a single space so tokens on adjacent lines stay
                        // separate.
                        if (stmtBuffer.length() > 0)
                            stmtBuffer.append(' ');
                        stmtBuffer.append(input);

                        // A statement is complete when the trimmed line ends with ';'. For
                        // example, "a = 1" followed by "b;" is evaluated as "a = 1 b;", and the
                        // buffer is then cleared for the next statement.
                        continuation = !input.trim().endsWith(";");
                        if (!continuation) {
                            this.evaluate(stmtBuffer.toString());
                            stmtBuffer.setLength(0);
                        }
                    }
                }
            }
        }
        catch(IOException e) {
            // Either failure ends the console, and run returns after logging. An IOException logs
            // only its message, while any other Throwable, Errors included, is logged whole and
            // swallowed.
            logger.error(e.getMessage());
        }
        catch(Throwable e) {
            logger.error(e);
        }
    }
}
