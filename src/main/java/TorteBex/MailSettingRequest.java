package TorteBex;

/**
 * A setting request of a mail component, "Name", "Name=value" or "Name[i]=value"; the names a
 * message uses for the members of ConfigEntry.
 */
public class MailSettingRequest extends ConfigEntry {

	public MailSettingRequest(String setting) {
		super(setting);
	}

	public boolean is(String name) {
		return matches(name);
	}

	public int getInt() throws CompressionException {
		return intValue();
	}

	public boolean getBoolean() {
		// Only "true", in any case and after trimming, is true; "1" or "yes" are false.
		return "true".equalsIgnoreCase(getString().trim());
	}
}
