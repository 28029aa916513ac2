/*
 * Implements the DATEVALUE function. It converts the single argument to text and rejects empty
 * text with VALUE_ERROR. It then converts the original argument to a Date and on to a serial
 * number, using the 1904 date system when date1904 is set. Either conversion failing gives
 * VALUE_ERROR; otherwise the serial number is returned as a Double.
 */
package TorteBex;

import java.util.Date;

/**
 * Returns the serial number of a particular date.
 *
 */
class DateValueFunction extends BaseFunction {

  @Override
  public Object evaluate(Object[] args, boolean date1904) {

    String date = ValueConverter.toText(args[0]);

    // These one-element arrays act as output parameters that ValueConverter fills in.
    Date[] val = new Date[] { new Date() };
    double[] serialNum = new double[] { 0.0 };

    if(date.length() == 0) {
      return ErrorValue.VALUE_ERROR;
    }

    if(!ValueConverter.toDate(args[0], val, date1904, true) || !ValueConverter.toSerialNumber(val[0], serialNum, date1904)) {
      return ErrorValue.VALUE_ERROR;
    }

    return new Double(serialNum[0]);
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
    return "DATEVALUE";
  }

}
