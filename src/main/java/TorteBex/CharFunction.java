/*
 * Implements the CHAR function. It passes an error argument straight through, converts the
 * argument to an integer, and returns a one-character string for codes 0 to 255; a failed
 * conversion or an out-of-range code gives VALUE_ERROR.
 */
package TorteBex;

class CharFunction extends BaseFunction {

  @Override
  public Object evaluate(Object[] args, boolean date1904) {
    if (args[0] instanceof ErrorValue) return args[0];

    int[] val = new int[] { 0 };

    if(!ValueConverter.toInteger(args[0], val, date1904))
      return ErrorValue.VALUE_ERROR;

    // Example: 65 yields "A", while -1 and 256 both yield VALUE_ERROR.
    if(val[0] < 0 || val[0] >= 256) {
      return ErrorValue.VALUE_ERROR;  
    }

    char ch = (char)val[0];

    return new String(new char[] { ch });
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public int getMaxArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "CHAR";
  }

}
