/*
 * Adds a number to an attribute value. evaluate parses the attribute and an optional first
 * argument as doubles, adds them and formats the sum. describe returns markup that documents this
 * usage.
 */
package TorteBex;

public class AddFormatter extends FormatterBase implements Formatter  {

    public String describe() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([value])]' "
          + "desc='Returns the sum of the numeric attribute value and the value specified by the parameter.'>"
          + "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
          + "<input name='value' desc='The optional numeric value to add to the specified attribute value. Default is 1.' default='1'/>"
          + "<output desc='Result of adding the specified parameter value to the attribute value.'/>"
          + "</rsb:info>";
    }

    @Override
    public String evaluate(String attrValue, String[] args) throws ExcelCheckedException {
        double rValue = StringUtils.parseDouble(attrValue, 0.0);
        // With no arguments the addend stays 1.0, the default that describe documents; for
        // example, attribute "4" with no args gives the formatted result of 4.0 + 1.0.
        double rValue2 = 1.0;
        if (args != null && args.length > 0) {
            rValue2 = StringUtils.parseDouble(args[0], 1.0);
        }
        return StringUtils.formatDouble(rValue + rValue2);
    }   
    
}
