/*
 * Implements the DAY function. It converts the argument to a Date, or returns VALUE_ERROR, and
 * returns its day of the month (1 to 31) as an Integer.
 */
package TorteBex;

import java.util.Calendar;
import java.util.Date;

/**
 * Extracts the day of the month portion of a date time value.
 */
class DayFunction extends BaseFunction {

  @Override
  public Object evaluate(Object[] args, boolean date1904) {

    Date[] date = new Date[] { new Date() };

    if (!ValueConverter.toDate(args[0], date, date1904, true)) {
      return ErrorValue.VALUE_ERROR;
    }

    // Calendar.getInstance uses the default time zone, so the day is the one seen in that zone.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date[0]);
    return new Integer(cal.get(Calendar.DAY_OF_MONTH));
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
    return "DAY";
  }

}
