package TorteBex;

/**
 * Message texts with {0}-style placeholders for NameUtils.format.
 */
class Messages {
	static final String UNKNOWN_OPTION = "Unknown option: {0}";
	static final String MISSING_VALUE = "Missing value for option: {0}";
}
