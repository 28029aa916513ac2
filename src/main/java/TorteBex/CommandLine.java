package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The options found on a command line, each with the value it was given.
 */
public class CommandLine {
	private final List<CommandLineOption> items = new ArrayList<CommandLineOption>();

	public void add(CommandLineOption item) {
		items.add(item);
	}

	public boolean hasOption(CommandLineOption option) {
		// contains uses equals, which CommandLineOption does not override, so only the same
		// instance matches.
		return items.contains(option);
	}

	public String getValue(CommandLineOption option) {
		// The value is stored on the option itself, from the last parse.
		return hasOption(option) ? option.getValue() : null;
	}
}
