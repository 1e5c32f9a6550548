/*
 * Starts the GalveRen services from the command line: main registers its flag options on a
 * GalveRenCommandLineOptions, parses argv, hands the options to the single GalveRen instance and
 * starts it. The option actions run during parsing and only record choices: the ssh, imap and xmpp
 * flags on the singleton, and the static galveren flag, which startUp reads later. startUp can
 * start the console command line, then fetches an MBean for each of the three shells from the
 * platform MBean server, adds it to the MBean list, and starts it only if its flag was set.
 * shutDown stops the console command line if there is one, runs the parent's shutdown and ends the
 * JVM.
 */
package com.galveren;

import com.melrotia.polydsl.shell.DslShellMXBean;
import com.melrotia.polydsl.shell.DslThreadService;
import com.melrotia.util.args.CommandLineOption;
import com.galveren.config.GalveRenConfig;
import com.galveren.grammar.GalveRenCommandLine;
import com.galveren.grammar.GalveRenCommandLineOptions;
import com.galveren.shell.ImapShell;
import com.galveren.shell.SshShell;
import com.galveren.shell.XmppShell;

import java.io.PrintWriter;

import javax.management.MBeanServerConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GalveRen
	extends DslThreadService
	{
		//@formatter:off
		
		private static final Log logger = LogFactory.getLog(GalveRen.class);
		/**
		 * Used only by the --usage action below.
		 */
		private static final PrintWriter console = new PrintWriter(System.out);
		/**
		 * Built during class initialization, before main runs, so option actions invoked while
		 * parsing can already call getSingleton.
		 */
		private static final GalveRen galveRenSingleton = new GalveRen();

		/**
		 * Static because the --galveren action sets it during parsing, before startUp reads it
		 * on the instance.
		 */
		private static boolean galveren = false;
		/**
		 * Assigned only in startUp and checked in shutDown to decide whether there is a console
		 * command line to stop.
		 */
		private GalveRenCommandLine commandLine = null;
		
		//@formatter:on

	public static void main(final String[] argv)
	{
		// Passing GalveRen.class makes getShellClass name this class in the usage text, and the
		// constructor has already registered -v and --version.
		final GalveRenCommandLineOptions options = new GalveRenCommandLineOptions(GalveRen.class, argv);

		// All five options go in one call and none is required; the shell flags may repeat, so
		// -ssh -ssh simply leaves the ssh flag true.
		options.addCommandLineOption(new CommandLineOption("-ssh", // name
															false, // required
															0, // num args
															true, // allow multiple calls
															new CommandLineOption.Action()
															{
																@Override
																public void assignArg(final Object value)
																{
																	// The option takes no argument, so the value is
																	// ignored and the call only marks the shell to be
																	// started in startUp.
																	GalveRen.getSingleton().setSshEnabled(true);
																}
															}),
															new CommandLineOption("-imap", // name
																					false, // required
																					0, // num args
																					true, // allow multiple calls
																					new CommandLineOption.Action()
																					{
																						@Override
																						public void assignArg(final Object value)
																						{
																							GalveRen.getSingleton().setImapEnabled(true);
																						}
																					}),
																					new CommandLineOption("-xmpp", // name
																											false, // required
																											0, // num args
																											true, // allow multiple calls
																											new CommandLineOption.Action()
																											{
																												@Override
																												public void assignArg(final Object value)
																												{
																													GalveRen.getSingleton().setXmppEnabled(true);
																												}
																											}),
																											new CommandLineOption(new String[]{"--galveren", "-wt"}, // names
																																					false, // required
																																					0, // num args
																																					true, // allow multiple calls
																																					new CommandLineOption.Action()
																																					{
																																						@Override
																																						public void assignArg(final Object value)
																																						{
																																							galveren = true;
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
																																													// getShellClass() is GalveRen here because the
																																													// options were built with GalveRen.class. The JVM
																																													// exits with status 1, so nothing is started after
																																													// --usage.
																																													console.println("Usage: java " + options.getShellClass().getName() + " [-options]");
																																													console.println("where options include:");
																																													console.println("\t--usage                   print this message");
																																													console.println("\t-c,--config    <filename> properties file");
																																													console.println("\t-v,--version              print version info and exit");
																																													console.println("\t-wt,--galveren         starts galveren command line");
																																													console.println("\t-ssh                      starts ssh shell");
																																													console.println("\t-xmpp                     starts xmpp shell");
																																													console.println("\t-imap                     starts imap shell");

																																													// A PrintWriter over System.out does not flush on
																																													// println, so the text must be pushed out before
																																													// System.exit ends the JVM.
																																													console.flush();
																																													System.exit(1);
																																												}
																																											})).processArgs();

																																											// Parsing and every triggered action have finished
																																											// by here, so the flags are set before the service
																																											// is started.
																																											getSingleton().setOptions(options).start();
	}

	/**
	 * Private so that the eagerly built singleton is the only instance; startUp can therefore use
	 * getSingleton() and this interchangeably.
	 */
	private GalveRen()
	{}

	public static GalveRen getSingleton()
	{
		return galveRenSingleton;
	}

	@Override
	protected void startUp()
		throws Exception
	{
		GalveRen.logger.info("Starting services.");

		// Any Throwable from here on, Errors included, is handled in the catch below rather than
		// thrown out of startUp.
		try
		{
			// All three shells register with the one platform MBean server held in
			// GalveRenConfig.
			final MBeanServerConnection mbsc = GalveRenConfig.PLATFORM;

					// Command line shell
			if (GalveRen.galveren)
			{
				// No multiline input, no login and no initial list: with a null username, password
				// and list the constructor evaluates no commands.
				this.commandLine = new GalveRenCommandLine(false, null, null, null);
				this.commandLine.start();
			}

			// Start Ssh shell
			final DslShellMXBean sshMBean = SshShell.getShellMBean(mbsc, getOptions());
			// Each shell's MBean is added to the list whether or not its flag starts it.
			getMBeanList().add(sshMBean);
			// Only -ssh starts this one, and the ssh shell is the only one given the parsed
			// options.
			if (getSingleton().isSshEnabled())
				sshMBean.start();

				// Start Imap shell
				final DslShellMXBean imapMBean = ImapShell.getShellMBean(mbsc);
				getMBeanList().add(imapMBean);
				if (getSingleton().isImapEnabled())
					imapMBean.start();

					// Start Xmpp shell
					final DslShellMXBean xmppMBean = XmppShell.getShellMBean(mbsc);
					getMBeanList().add(xmppMBean);
					if (getSingleton().isXmppEnabled())
						xmppMBean.start();
		}
		catch (final Throwable e)
		{
			// After a failure the error is logged and printed and the shutdown latch is counted
			// down instead of rethrowing; MBeans added before the failure remain in the list.
			GalveRen.logger.error(e);
			e.printStackTrace();
			getShutdownLatch().countDown();
		}
	}

	@Override
	protected void shutDown()
		throws Exception
	{
		// This stays null unless --galveren or -wt was given.
		if (this.commandLine != null)
			this.commandLine.stop();

			super.shutDown();

			GalveRen.logger.info("All services shut down.");

			// The JVM ends here with status 1, the same status the --usage and --version actions
			// use.
			System.exit(1);
	}
}
