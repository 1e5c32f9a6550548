/*
 * Extends the property-aware options parser with a --version option added at construction and a
 * fallback --usage option added at parse time. processArgs registers its own short usage text only
 * when the caller has not already defined --usage, then delegates parsing to the parent and
 * returns this for chaining.
 */
package com.galveren.grammar;

import com.melrotia.util.VersionInfo;
import com.melrotia.util.args.CommandLineOption;
import com.melrotia.util.args.CommandLineOptionsWithProperties;

import java.io.PrintWriter;

public class GalveRenCommandLineOptions
	extends CommandLineOptionsWithProperties
{
	private static final PrintWriter console = new PrintWriter(System.out);

	public GalveRenCommandLineOptions(final Class<?> shellClass, final String[] argv)
	{
		// Call super constructor
		super(shellClass, argv);

		// Add options
		addCommandLineOption(new CommandLineOption(new String[]{"--version", "-v"}, // names
														false, // required
														0, // num args
														false, // allow multiple calls
														new CommandLineOption.Action()
														{
															@Override
															public void assignArg(final Object value)
															{
																// Printing the version and exiting with status 1
																// means that no shell starts when -v is given.
																GalveRenCommandLineOptions.console.println("GalveRen version: " + VersionInfo.getVersion());
																GalveRenCommandLineOptions.console.flush();
																System.exit(1);
															}
														}));
	}

	@Override
	public GalveRenCommandLineOptions processArgs()
	{
		// GalveRenCommandLine registers its own --usage before calling this method, so for it this
		// default is skipped.
		if (!hasOption("--usage"))
			addCommandLineOption(new CommandLineOption("--usage", // name
																							false, // required
																							0, // num args
																							false, // allow multiple calls
																							new CommandLineOption.Action()
																							{
																								@Override
																								public void assignArg(final Object value)
																								{
																									GalveRenCommandLineOptions.console.println("Usage: java " + getShellClass().getName() + " [-options]");
																									GalveRenCommandLineOptions.console.println("where options include:");
																									GalveRenCommandLineOptions.console.println("\t--usage                print this message");
																									GalveRenCommandLineOptions.console.println("\t-c,--config  filename  properties file");
																									GalveRenCommandLineOptions.console.println("\t-v --version           print version info and exit");
																									// Flushed by hand because the writer does not flush
																									// on println and System.exit would drop the buffered
																									// lines.
																									GalveRenCommandLineOptions.console.flush();
																									System.exit(1);
																								}
																							}));

		super.processArgs();

		return this;
	}
}
