/*
 * Decodes a Base64 attribute value to a string through StringUtils, and returns info markup that
 * describes this formatter.
 */
package TorteBex;

public class Base64DecodeFormatter extends BaseFormatter implements Formatter {

  public String getInfo() {
    return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to a base 64 decoded string.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><output desc='The result of base 64 decoding.'/></rsb:info>";
  }

  @Override
  public String format(String input, String[] formatterArgs) throws ExcelCheckedException {
    // Null or empty input returns an empty string and the decoder is never called.
    if (StringUtils.isNullOrEmpty(input))
      return "";

    return StringUtils.base64Decode(input);
  }

}
