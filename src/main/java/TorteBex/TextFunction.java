/*
 * Implements the one-argument spreadsheet T function: a string argument is returned as it is, and
 * any other value, errors included, gives empty text.
 */
package TorteBex;

class TextFunction extends BaseFunction {

  @Override
  public Object evaluate(Object[] args, boolean date1904) {
    if (args[0] instanceof String)
      return args[0];
    return "";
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
    return "T";
  }
}
