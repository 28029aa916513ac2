/*
 * Holds string constants that formatter describe() output embeds as-is, such as PATH_NS in
 * DirNameFormatter, plus fixed texts for true, false and empty values; it has no methods or state.
 */
package TorteBex;

/**
 * Provides definitions of namespace element strings used for formatter's documentation.
 */

public class FormatterNamespaces {

  /**
   * Each namespace constant is one complete ns element, with a prefix and a name, ready to be
   * appended into an rsb:info block between the description and the output element.
   */
  public static final String PATH_NS = "<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />";
  public static final String DATE_NS = "<ns prefix='Date'           name=http://www.formatters.example/formatters/date />";
  public static final String HTML_NS = "<ns prefix=HTML             name=http://www.formatters.example/formatters/html />";
  public static final String MISC_NS = "<ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc />";
  public static final String MATH_NS = "<ns prefix=Math             name=http://www.formatters.example/formatters/math />";
  public static final String STRING_NS = "<ns prefix=String         name=http://www.formatters.example/formatters/string />";
  public static final String STRING_NS_ALT = "<ns prefix=String         name=http://www.formatters.example/formatters/string />";
  public static final String GRAPHIC_NS = "<ns prefix='Graphic'    name='http://www.formatters.example/formatters/graphics' />";
  public static final String JSON_NS = "<ns prefix='JSON'             name='http://www.formatters.example/formatters/json' />";
  public static final String CHART_NS = "<ns prefix='Chart'          name='http://www.formatters.example/ns?GChartFormatter/v1'/>";
  public static final String FEED_NS = "<ns prefix='Feed' name='http://www.formatters.example/ns?FeedFormatter/v1'/>";

  /**
   * Shared literal texts, so callers compare against or return one constant rather than repeating
   * the literal.
   */
  public static final String TRUE_TEXT = "true";
  public static final String FALSE_TEXT = "false";
  public static final String EMPTY_TEXT = "";
}
