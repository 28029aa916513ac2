package TorteBex;

/**
 * One line of an INI section: type 0 a key and its value, 1 a comment, 2 a blank line (the
 * text of comments and blank lines is the value).
 */
class SettingEntry {
	int type;
	String key;
	String value;
}
