/*
 * Keeps command-line options in insertion order and finds them by name or alias; add returns the
 * registry so registrations can be chained.
 */
package TorteBex;

import java.util.Vector;

class CommandLineOptionRegistry {
	private Vector<CommandLineOption> items = new Vector<CommandLineOption>();
	
	public CommandLineOptionRegistry add(CommandLineOption item) {
		items.add(item);
		return this;
	}
	
	public Vector<CommandLineOption> getItems() {
		return items;
	}
	
	public boolean containsName(String name) {
		// Only the query is normalized; stored names and aliases are compared as they are, so they
		// match only if already in normalized form.
		String normalized = StringUtils.normalize(name);
		for (CommandLineOption item : items) {
			if (normalized.equals(item.getName()) || normalized.equals(item.getAlias())) {
				return true;
			}
		}
		return false;
	}
	
	public CommandLineOption findByName(String name) {
		String normalized = StringUtils.normalize(name);
		for (CommandLineOption item : items) {
			if (normalized.equals(item.getName()) || normalized.equals(item.getAlias())) {
				return item;
			}
		}
		return null;
	}
}
