/*
 * Implements the one-argument spreadsheet PROPER function. Error values pass through unchanged,
 * and anything else is converted to text and put into proper case. Only ASCII letters change case:
 * a letter after a space, or the first letter, becomes upper case, and other letters become lower
 * case.
 */
package TorteBex;

class ProperCaseFunction extends BaseFunction {

  @Override
  public Object evaluate(Object[] args, boolean date1904) {
    if (!(args[0] instanceof ErrorValue))
      return toProperCase(ValueConverter.toText(args[0]));
    return args[0];
  }

  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public int getMaxArgs()
  {
    return 1;
  }

  @Override
  public String getFunctionName()
  {
    return "PROPER";
  }
  
  private String toProperCase(String inpStr)
  {
    if (ValueConverter.isNullOrEmpty(inpStr)) {
      return inpStr;
    }

    StringBuffer result = new StringBuffer();
    boolean lastCharWasSpace = true;

    int strSt = 0;
    int strEd = inpStr.length();
    // Leading and trailing spaces are found first and copied through unchanged at each end.
    for (; (strSt < strEd) && (inpStr.charAt(strSt) == ' '); strSt++);
    for (; (strSt < strEd) && (inpStr.charAt(strEd - 1) == ' '); strEd--);

    result.append(inpStr.substring(0, strSt));

    // For example, "  hELLO wORLD" becomes "  Hello World", and "a1b" becomes "A1b" because the
    // digit does not reset the word start.
    for (int n = strSt; n < strEd; n++)
    {
      char currentChar = inpStr.charAt(n);

      if (currentChar == ' ')
      {
        result.append(currentChar);
        lastCharWasSpace = true;
        continue;
      }

      // characters other than ASCII letters leave the word-start state unchanged
      if ((currentChar >= 'a') && (currentChar <= 'z'))
      {
        if (lastCharWasSpace) {
          currentChar = (char) (currentChar - 'a' + 'A');
        }
        lastCharWasSpace = false;
      }
      else if ((currentChar >= 'A') && (currentChar <= 'Z'))
      {
        if (!lastCharWasSpace) {
          currentChar = (char) (currentChar - 'A' + 'a');
        }
        lastCharWasSpace = false;
      }
      result.append(currentChar);
    }
    result.append(inpStr.substring(strEd));

    return result.toString();
  }
}
