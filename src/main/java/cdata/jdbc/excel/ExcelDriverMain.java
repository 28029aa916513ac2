/*
 * Command-line entry point. The parsed options are tested in a fixed order and only the first
 * match runs: print the node id, print the version text, run the interactive license installer on
 * standard input, or otherwise start the daemon through DriverCommandLineOptions.run.
 */
package cdata.jdbc.excel;

import TorteBex.CommandLine;
import TorteBex.LicenseKeys;
import TorteBex.DriverCommandLineOptions;

import java.io.InputStreamReader;

public class ExcelDriverMain
{
	public static void main(String[] args)
	{
		try
		{
			CommandLine commandLine = DriverCommandLineOptions.parse(args);
			if (commandLine.hasOption(DriverCommandLineOptions.NODEID))
			{
				System.out.println(LicenseKeys.LIC_GETNODEID());
			}
			else if (commandLine.hasOption(DriverCommandLineOptions.VERSION))
			{
				System.out.println("\r\nExample JDBC Driver for Excel 2015 (Build: 15.0.5816.0)\r\n" +
				"Copyright (c) 2015 Example Labs, Inc. - All rights reserved.");
			}
			else if (commandLine.hasOption(DriverCommandLineOptions.INSTALL))
			{
				excel2015LicenseInstaller installer = new excel2015LicenseInstaller();
				installer.setResponseReader(new InputStreamReader(System.in));
				installer.install();
			}
			else
			{
				DriverCommandLineOptions.run(new excel2015Daemon(), commandLine,"Example JDBC Driver For Excel 2015");
			}
		}
		catch (Exception e)
		{
			// Any failure, including a failure while parsing options, prints only the message and
			// ends the process with status -1.
			System.out.println("Error: " + e.getMessage());
			System.exit(-1);
		}
	}
}
