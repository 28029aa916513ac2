/*
 * Evaluates the spreadsheet SUMIF function. The arguments are a criteria range, a criterion, and
 * an optional sum range. Each criteria cell that matches the parsed criterion selects the cell at
 * the same position in the sum range, or the criteria cell itself when there is no sum range. The
 * numeric values of the selected cells are added up.
 */
package TorteBex;

class SumIfFunction extends BaseFunction {

  @Override
  public boolean acceptsArgCount(int argCount) {
    // Any count above one passes this check, and getMaxArgs reports 3 as the upper limit.
    return argCount > 1;
  }

  @Override
  public Object evaluate(Object[] args, boolean date1904) {
    if (!(args[0] instanceof CellRange)) {
      return ErrorValue.INVALID_VALUE;
    }
    CellRange criteriaRange = (CellRange) args[0];
    RangeArea bounds = criteriaRange.getArea();
    // A missing criteria area, or one with negative bounds, falls through to INVALID_REFERENCE at
    // the end.
    if (bounds != null && !ExcelFormatUtils.hasNegativeBounds(bounds)) {
      Object[] array = criteriaRange.getValues(false);
      Object[] values = array;
      if (args.length > 2) {
        CellRange sumRange;
        if (!(args[2] instanceof CellRange)) {
          return ErrorValue.INVALID_VALUE;
        }
        RangeArea sumArea = ((CellRange) args[2]).getArea();
        if (sumArea == null || ExcelFormatUtils.hasNegativeBounds(sumArea)) {
          return ErrorValue.INVALID_REFERENCE;
        }
        // The sum range is resized to the criteria range.
        RangeArea sumBounds = new RangeArea(sumArea.getSheetIndex(), bounds.getRowCount(), sumArea.getFirstRow(), bounds
            .getColumnCount(), sumArea.getFirstColumn());
        sumRange = new CellRange(sumBounds, ((CellRange) args[2]).getSheet());
        values = sumRange.getValues(false);
      }

      CriteriaMatcher matcher = CriteriaParser.parse(args[1], date1904);
      double sum = 0;
      // A one-element array that receives the converted number from toNumber.
      double[] tmp = new double[] { 0 };
      for (int i = 0; i < array.length; ++i) {
        if (matcher.matches(array[i])) {
          // A matched error cell makes the whole result INVALID_VALUE, and a matched text cell is
          // skipped. Unmatched cells are never converted.
          if (!ValueConverter.toNumber(values[i], tmp, date1904)) {
            if (values[i] instanceof ErrorValue) {
              return ErrorValue.INVALID_VALUE;
            }
            continue;
          }
          sum += tmp[0];
        }
      }
      return ValueConverter.fromNumber(sum);
    }

    return ErrorValue.INVALID_REFERENCE;
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public int getMaxArgs() {
    return 3;
  }

  @Override
  public String getName() {
    return "SUMIF";
  }

  @Override
  public boolean isVolatile() {
    return false;
  }

}
