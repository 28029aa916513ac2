package TorteBex;

/**
 * The driver's command-line options and the daemon start.
 */
public class DriverCommandLineOptions {
	public static final CommandLineOption NODEID = new CommandLineOption("-nodeid", "--nodeid", false, false);
	public static final CommandLineOption VERSION = new CommandLineOption("-version", "--version", false, false);
	public static final CommandLineOption INSTALL = new CommandLineOption("-install", "--install", false, false);
	public static final CommandLineOption URL = new CommandLineOption("-url", "--url", true, false);
	public static final CommandLineOption CONNECTION = new CommandLineOption("-connection", "--connection", true, false);

	private static final OptionDefinitions DEFINITIONS = new OptionDefinitions();

	static {
		// parse recognizes only the options added here.
		DEFINITIONS.add(NODEID).add(VERSION).add(INSTALL).add(URL).add(CONNECTION);
	}

	public static CommandLine parse(String[] args) throws EncodingException {
		return new CommandLineParser().parse(DEFINITIONS, args);
	}

	/**
	 * Starts the service at the URL given with -url (its own default when none is given), serving
	 * the driver with the settings given with -connection. The service runs until the process is
	 * stopped.
	 */
	public static void run(ServiceBase service, CommandLine commandLine, String productName) throws Exception {
		// Without -connection the service keeps its current connectionString.
		if (commandLine.hasOption(CONNECTION)) {
			service.connectionString = commandLine.getValue(CONNECTION);
		}
		service.start(commandLine.getValue(URL));
		// Printed only after start returns.
		System.out.println(productName + " is serving MySQL clients.");
	}
}
