/*
 * Implements SUM over 1 to 255 arguments, adding scalar values and the contents of ranges, and
 * returns the total as a Double, or the first error value it meets.
 */
package TorteBex;

class SumFunction extends BaseFunction {
  @Override
  public boolean acceptsArgCount(int count) {
    return (count > 0);
  }
  
  @Override
  public Object evaluate(Object[] values, boolean date1904) {
    double d = 0.0D;
    double[] db = {0.0D};
    for (int i = 0; i < values.length; i++) {
      if (values[i] instanceof RangeValue) {
        // Non-numeric cells of a range count as zero
        Object[] objs = ((RangeValue)values[i]).getValues(true);
        for (int j = 0; j < objs.length; j++) {
          Object obj = objs[j];
          // An ErrorValue inside a range is returned at once, ending the sum.
          if (obj instanceof ErrorValue)
            return obj; 
          if (!(obj instanceof Number) || !ValueConverter.toDouble(obj, db, date1904))
            db[0] = 0.0D; 
          d += db[0];
        } 
      } else {
        if (values[i] instanceof ErrorValue)
          return values[i]; 
        // A direct argument that ValueConverter cannot turn into a double makes the whole result
        // VALUE_ERROR rather than counting as zero.
        if (!ValueConverter.toDouble(values[i], db, date1904))
          return ErrorValue.VALUE_ERROR; 
        d += db[0];
      } 
    } 
    return new Double(d);
  }
  
  @Override
  public int getMaxArgs() {
    return 255;
  }
  
  @Override
  public int getMinArgs() {
    return 1;
  }
  
  @Override
  public String getFunctionName() {
    return "SUM";
  }
}
