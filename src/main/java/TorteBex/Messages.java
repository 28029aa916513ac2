package TorteBex;

/**
 * Message texts with {0}-style placeholders for NameUtils.format.
 */
class Messages {
	/**
	 * Placeholders are numbered from 0 and filled from the array given to NameUtils.format.
	 */
	static final String UNKNOWN_OPTION = "Unknown option: {0}";
	static final String MISSING_VALUE = "Missing value for option: {0}";
	static final String UNSUPPORTED_TYPE = "Unsupported data type: {0}";
	static final String INVALID_LENGTH = "Invalid length {0} for data type {1}";

	static String unsupportedType(String typeName) {
		return NameUtils.format(UNSUPPORTED_TYPE, new String[] { typeName });
	}

	static String invalidLength(int length, String typeName) {
		// The length fills {0} as text and the type name fills {1}. For example, (5, "INT") gives
		// "Invalid length 5 for data type INT".
		return NameUtils.format(INVALID_LENGTH, new String[] { String.valueOf(length), typeName });
	}
}
