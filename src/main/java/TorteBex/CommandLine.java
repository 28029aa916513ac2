package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The options found on a command line, each with the value it was given.
 */
public class CommandLine {
	private final List<NamedItem> items = new ArrayList<NamedItem>();

	public void add(NamedItem item) {
		items.add(item);
	}

	public boolean hasOption(NamedItem option) {
		return items.contains(option);
	}

	public String getValue(NamedItem option) {
		return hasOption(option) ? option.getValue() : null;
	}
}
