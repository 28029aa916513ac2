package TorteBex;

/**
 * Base of the template formatters. Callers call format; a formatter overrides format, or
 * evaluate, which format hands on to. The documentation is the first of getInfo, describe and
 * getDescription that the formatter defines.
 */
public abstract class BaseFormatter implements Formatter, Describable {

	public String format(String value, String[] args) throws EncodingException {
		return evaluate(value, args);
	}

	public String evaluate(String value, String[] args) throws EncodingException {
		// This is reached only when a subclass overrides neither format nor evaluate.
		throw new EncodingException(NameUtils.getName(this), "The formatter is not implemented.");
	}

	public String getInfo() {
		return describe();
	}

	public String describe() {
		return getDescription();
	}

	public String getDescription() {
		// This ends the chain getInfo, describe, getDescription, so a formatter that overrides
		// none of them has an empty description.
		return "";
	}
}
