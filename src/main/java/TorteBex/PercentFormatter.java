/*
 * Formats a number string as a US-locale percentage with a chosen number of decimal places, and
 * describes itself through an info block that names its optional count input.
 */
package TorteBex;

import java.text.NumberFormat;
import java.util.Locale;

public class PercentFormatter extends BaseFormatter
  implements Formatter
{
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | percentage([integer_count])]' desc='Returns the numeric value formatted as a percentage.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed.' default='2'/><output desc='The original value formated as a percentage.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] functionInputArgs)
    throws EncodingException
  {
    int decimals = 2;

    if ((functionInputArgs != null) && (functionInputArgs.length > 0)) {
      // The first argument sets the decimal count, which defaults to 2; a negative count leaves
      // the formatter's own digit settings unchanged.
      decimals = NameUtils.parseInt(functionInputArgs[0], decimals);
    }

    double numValue = NameUtils.parseDouble(value, 0.0D);

    // The percent instance multiplies by 100, so input 0.1234 with 2 decimals gives 12.34%.
    NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
    if (decimals >= 0) {
      formatter.setMaximumFractionDigits(decimals);
      formatter.setMinimumFractionDigits(decimals);
    }

    return formatter.format(numValue);
  }
}
