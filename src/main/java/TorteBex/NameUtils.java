package TorteBex;

import java.text.MessageFormat;

public class NameUtils {
	public static String format(String pattern, String[] args) {
		return MessageFormat.format(pattern, (Object[]) args);
	}
}
