/*
 * Runs an interactive Wordnik shell on the console for the shared CONSOLE session context. When
 * run on its own, main registers multiline, username, password, list and usage options whose
 * actions only store values in static fields; after parsing, those fields are passed to the
 * constructor and run is called. The constructor binds the parent to the CONSOLE context, then
 * evaluates a login command when given both credentials and a list command when given a list name,
 * in that order. getCompletions collects the completion word lists of the listed statement and
 * option types into one list.
 */
package com.galveren.grammar;

import com.google.common.base.Strings;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.util.args.CommandLineOption;
import com.galveren.stmt.AddWordsStatement;
import com.galveren.stmt.CompleteOptionsStatement;
import com.galveren.stmt.CompleteStatement;
import com.galveren.stmt.CreateListStatement;
import com.galveren.stmt.DeleteListStatement;
import com.galveren.stmt.DeleteWordsStatement;
import com.galveren.stmt.ListStatement;
import com.galveren.stmt.ListsStatement;
import com.galveren.stmt.LoginStatement;
import com.galveren.stmt.LookupStatement;
import com.galveren.stmt.ResetStatement;
import com.galveren.stmt.RestartCompleteStatement;
import com.galveren.stmt.RestartSearchStatement;
import com.galveren.stmt.SearchOptionsStatement;
import com.galveren.stmt.SearchStatement;
import com.galveren.stmt.SimpleStatement;
import com.galveren.stmt.WordInfoStatement;
import com.galveren.stmt.WordsStatement;
import com.galveren.stmt.options.DictionaryType;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.PartOfSpeechOption;
import com.galveren.stmt.options.RelationshipOption;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Interactive Wordnik shell for the CONSOLE user. It runs standalone through main or embedded by
 * GalveRen.
 */
public class GalveRenCommandLine
	extends DslCommandLine
{
	//@formatter:off
	
	protected static final PrintWriter console = new PrintWriter(System.out);

	// Command line options
	private static boolean isMultiLine = false;
	/**
	 * Static so that parser actions can set it before any instance exists; because repeats are
	 * allowed the last value wins, so -u a -u b leaves b.
	 */
	private static String username = null;
	/**
	 * Passed as plain text into the login command that the constructor evaluates.
	 */
	private static String password = null;
	/**
	 * A name here makes the constructor evaluate a list command with it, after the login attempt.
	 */
	private static String currentList = null;
	
	//@formatter:on

	public static void main(final String[] argv)
	{
		// Built with GalveRenCommandLine.class, so the usage and version output name this class,
		// and -v is already registered.
		final GalveRenCommandLineOptions clo = new GalveRenCommandLineOptions(GalveRenCommandLine.class, argv);

		// None of these options is required; the username, password and list options each take one
		// argument, which their actions cast to String.
		clo.addCommandLineOption(new CommandLineOption(new String[]{"--multiline", "-ml"}, // names
																								false, // required
																								0, // num args
																								true, // allow multiple calls
																								new CommandLineOption.Action()
																								{
																									@Override
																									public void assignArg(final Object value)
																									{
																										// Read only by main when it builds the instance;
																										// GalveRen passes false instead.
																										GalveRenCommandLine.isMultiLine = true;
																									}
																								}),
																								new CommandLineOption(new String[]{"--username", "-u"}, // names
																																	false, // required
																																	1, // num args
																																	true, // allow multiple calls
																																	new CommandLineOption.Action()
																																	{
																																		@Override
																																		public void assignArg(final Object value)
																																		{
																																			GalveRenCommandLine.username = (String) value;
																																		}
																																	}),
																																	new CommandLineOption(new String[]{"--password", "-p"}, // names
																																														false, // required
																																														1, // num args
																																														true, // allow multiple calls
																																														new CommandLineOption.Action()
																																														{
																																															@Override
																																															public void assignArg(final Object value)
																																															{
																																																GalveRenCommandLine.password = (String) value;
																																															}
																																														}),
																																														new CommandLineOption(new String[]{"--list", "-l"}, // names
																																																							false, // required
																																																							1, // num args
																																																							true, // allow multiple calls
																																																							new CommandLineOption.Action()
																																																							{
																																																								@Override
																																																								public void assignArg(final Object value)
																																																								{
																																																									GalveRenCommandLine.currentList = (String) value;
																																																								}
																																																							}),
																																																							new CommandLineOption("--usage", // name
																																																													false, // required
																																																													0, // num args
																																																													false, // allow multiple calls
																																																													new CommandLineOption.Action()
																																																													{
																																																														@Override
																																																														public void assignArg(final Object value)
																																																														{
																																																															// getShellClass() is GalveRenCommandLine here.
																																																															// Exiting with status 1 ends the JVM before any
																																																															// session is created.
																																																															console.println("Usage: java " + clo.getShellClass().getName() + " [-options]");
																																																															console.println("where options include:");
																																																															console.println("\t--usage                  print this message");
																																																															console.println("\t-c,--config    filename  properties file");
																																																															console.println("\t-v,--version             print version info and exit");
																																																															console.println("\t-ml,--multiline          supports mutiline input");
																																																															console.println("\t-u,--username  value     username value");
																																																															console.println("\t-p,--password  value     password value");
																																																															console.println("\t-l,--list      value     current list value");

																																																															// The writer does not flush by itself, so the
																																																															// buffered usage lines would be lost at System.exit
																																																															// without this call.
																																																															console.flush();
																																																															System.exit(1);
																																																														}
																																																													}));

																																																													// --usage was registered before parsing, so the
																																																													// hasOption check in
																																																													// GalveRenCommandLineOptions.processArgs keeps this
																																																													// version instead of adding its shorter default.
																																																													clo.processArgs();

																																																													// The static fields hold whatever the actions
																																																													// stored, or false and null when an option was
																																																													// absent.
																																																													final GalveRenCommandLine cli = new GalveRenCommandLine(isMultiLine, username, password, currentList);
																																																													// Standalone use calls run here, whereas GalveRen
																																																													// calls start on its embedded instance.
																																																													cli.run();
	}

	public GalveRenCommandLine(final boolean isMultiLine, final String username, final String password, final String currentList)
	{
		// Every instance, standalone or embedded, uses the single context registered for CONSOLE,
		// so they also share its Wordnik connection.
		super(GalveRenSessionContext.getUser("CONSOLE"), "Wordnik", isMultiLine, false);

		// Log in with the requested username and password
		if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password))
			evaluate("login " + username + " " + password);

		// Evaluated after the login attempt; for example username user1, password pw1 and list
		// words give login user1 pw1 and then list words, while a username without a password
		// skips the login.
		if (!Strings.isNullOrEmpty(currentList))
			this.evaluate("list " + currentList);
	}

	/**
	 * Arrays.asList returns a fixed-size list over these 23 entries, one completion list per
	 * statement or option type; a new statement's words reach this result only once its
	 * getCompletions is added here.
	 */
	@Override
	protected List<List<String>> getCompletions()
	{
		return Arrays.asList(ListsStatement.getCompletions(),
																			HistoryStatement.getCompletions(),
																			ListStatement.getCompletions(),
																			LoginStatement.getCompletions(),
																			SearchStatement.getCompletions(),
																			SearchOptionsStatement.getCompletions(),
																			CompleteOptionsStatement.getCompletions(),
																			RestartSearchStatement.getCompletions(),
																			RestartCompleteStatement.getCompletions(),
																			ResetStatement.getCompletions(),
																			CreateListStatement.getCompletions(),
																			LookupStatement.getCompletions(),
																			CompleteStatement.getCompletions(),
																			DeleteListStatement.getCompletions(),
																			AddWordsStatement.getCompletions(),
																			DeleteWordsStatement.getCompletions(),
																			WordsStatement.getCompletions(),
																			OptionType.getCompletions(),
																			PartOfSpeechOption.PartOfSpeechType.getCompletions(),
																			DictionaryType.getCompletions(),
																			RelationshipOption.RelationshipType.getCompletions(),
																			WordInfoStatement.StatementType.getCompletions(),
																			SimpleStatement.SimpleType.getCompletions());
	}
}
