/*
 * Formatter that returns the attribute value modulo a single parameter, with describe giving its
 * usage as an info block.
 */
package TorteBex;

public class ModulusFormatter extends BaseFormatter implements AttributeFormatter {
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append( "<rsb:info title='[rss:attr | " ).append(NameUtils.getName(this)).append("(value)]' desc='Returns the modulus of the numeric attribute value divided by the specified parameter value.'>");
		sb.append( "<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
		sb.append( "<input name='value' desc='The number to divide the attribute value by.' required='true' />");
		sb.append( "<output desc='The modulus of the attribute value divided by the specified parameter.'/>");
		sb.append( "</rsb:info>" );
		
		return sb.toString();
	}
	@Override
	public String format(String val, String[] parameters)
			throws EncodingException {
		// A missing divisor is an error rather than a default.
		if ( parameters.length < 1 ) {
			throw new EncodingException(NameUtils.getName(this), "You must set one parameter.");
		}
		// Java's % on doubles keeps the dividend's sign, so -7 and 3 give -1, and a divisor of 0
		// gives NaN.
		return NameUtils.formatNumber( NameUtils.parseDouble(val, 0.0) % NameUtils.parseDouble(parameters[0], 1.0));
	}

}
