package TorteBex;

import java.util.Calendar;

/**
 * Implementation of DATE formula function.
 */

class DateFunction extends BaseFunction {
	/**
	 * @see BaseFunction#evaluate(Object[],boolean)
	  *  @return date
	 */
	@Override
	public Object evaluate(Object[] args, boolean date1904) {
		double[] year = new double[] { 0 };
		double[] month = new double[] { 0 };
		double[] day = new double[] { 0 };

		if (!ValueConverter.tryGetNumber(args[0], year, date1904)
				|| !ValueConverter.tryGetNumber(args[1], month, date1904)
				|| !ValueConverter.tryGetNumber(args[2], day, date1904))
			return ErrorValue.VALUE;

		// Years outside 0 to 9999 give #NUM.
		if (year[0]<0||year[0]>9999)
			return ErrorValue.NUM;
        
		// Two-digit years 0 to 99 are read as 1900 to 1999; for example, 5 becomes 1905.
		if (year[0]>=0&&year[0]<=99)
		{
			year[0]+=1900;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are zero-based
		calendar.set((int) year[0], (int) month[0] - 1, (int) day[0]);

		return calendar.getTime();
	}

	/**
	 * @see BaseFunction#getMinArgs()
	  *  @return min
	 */
	@Override
	public int getMinArgs() {
		return 3;
	}


	/**
	 * @see BaseFunction#getMaxArgs()
	  *  @return max
	 */
	@Override
	public int getMaxArgs() {
		return 3;
	}


	/**
	 * @see BaseFunction#getName()
	  *  @return name
	 */
	@Override
	public String getName() {
		return "DATE";
	}
}
