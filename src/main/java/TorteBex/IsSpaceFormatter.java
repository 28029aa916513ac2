package TorteBex;

/*
 * The formatter ISSPACE: returns true (or ifspace) if there are only white-space characters in the
 * attribute value and there is at least one character, false (or ifnotspace) otherwise.
 */
public class IsSpaceFormatter extends BaseFormatter implements Describable 
{
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | isspace([ifspace][, ifnotspace])]' desc='Return true (or ifspace) if there are only white-space characters in the attribute value and there is at least one character, false (or ifnotspace) otherwise.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='ifspace' desc='The optional value returned if the attribute value is a space.' default= 'true' /><input name='ifnotspace' desc='The optional value returned if the attribute value is not a space.' default= 'false' /><output desc='The string true/false or ifspace/ifnotspace as described.'/></rsb:info>";
  }
  
  @Override
  public String evaluate(String value, String[] args) throws EncodingException {
    // Missing arguments default to "true" and "false". A single argument replaces only the ifspace
    // result.
    String ifSpace = (args == null) || (args.length <= 0) ? "true" : args[0];
    // An empty args array acts like null, so both defaults apply. Arguments after the second are
    // ignored.
    String ifNotSpace = (args == null) || (args.length <= 1) ? "false" : args[1];
    
    // Null or empty input is not a space, because at least one character is required.
    if (NameUtils.isNullOrEmpty(value)) {
      return ifNotSpace;
    }
    
    // The first non-whitespace character ends the scan, so only all-whitespace text reaches
    // ifspace.
    for (int i = 0; i < value.length(); i++) {
      // Character.isWhitespace does not count the non-breaking space U+00A0, so such text returns
      // ifnotspace.
      if (!Character.isWhitespace(value.charAt(i))) {
        return ifNotSpace;
      }
    }
    
    // For example, "\t \n" gives ifspace and " a" gives ifnotspace. Each char is tested as a
    // single UTF-16 unit.
    return ifSpace;
  }
}
