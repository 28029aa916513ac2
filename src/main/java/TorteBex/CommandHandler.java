package TorteBex;

/**
 * Gives its description as XML and describes a sheet from parameters.
 */
public interface CommandHandler {
	String getDescriptionXml();

	void describeSheet(Parameters parameters);
}
