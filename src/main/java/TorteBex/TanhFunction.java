package TorteBex;

/**
 * Implementation of TANH formula function.
 */

class TanhFunction extends BaseFunction {
    /**
     * @see BaseFunction#evaluate(Object[],boolean)
     * @return tanh value
     */
    @Override
    public Object evaluate(Object[] args, boolean date1904) {
        double[] number = new double[]{0.0d};
        // Input that is not numeric gives #VALUE.
        if (!ValueConverter.tryGetNumber(args[0], number, date1904)) {
            return ErrorValue.VALUE;
        }
        return ValueConverter.toNumberValue(MathUtils.tanh(number[0]));
    }

    /**
     * @see BaseFunction#getMinArgs()
     * @return min
     */
    @Override
    public int getMinArgs() {
        return 1;
    }

    /**
     * @see BaseFunction#getMaxArgs()
     * @return max
     */
    @Override
    public int getMaxArgs() {
        return 1;
    }

    /**
     * @see BaseFunction#getName()
     * @return name
     */
    @Override
    public String getName() {
        return "TANH";
    }
}
