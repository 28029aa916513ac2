package TorteBex;

public class BoldFormatter extends BaseFormatter implements Formatter {

  /**
   * Returns the info block describing this formatter.
   */
  public String describe() {
    // NameUtils.nameOf(this) supplies the formatter name in the title; the rest is fixed
    // descriptive markup.
    return "<rsb:info title='[rss:attr | " + NameUtils.nameOf(this) + "()]' " +
           "desc='Renders the text represented by the attribute value in bold typeface.'>" +
           "<ns prefix=HTML             name=http://www.scriptvendor.example/formatters/html />" +
           "<output desc='The text rendered in bold typeface.' />" +
           "</rsb:info>";
  }

  /**
   * Formats a string value.
   *
   * @param value The value to format.
   * @param args A list of arguments given to the formatter to apply.
   */
  @Override
  public String format(String value, String[] args) throws ExcelCheckedException {
    // args is ignored, and value is inserted without escaping.
    return "<b>" + value + "</b>";
  }

}
