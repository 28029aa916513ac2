package TorteBex;

/**
 * The options CommandLineParser knows, looked up by name or alias.
 */
class OptionDefinitions extends CommandLineOptionRegistry {
}
