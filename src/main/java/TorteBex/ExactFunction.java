package TorteBex;

/**
 * Implementation of EXACT formula function.
 */

class ExactFunction extends BaseFunction {

    /**
     * @see BaseFunction#evaluate(Object[], boolean)
     * @return result of formula
     */

    @Override
    public Object evaluate(Object[] args, boolean date1904) {
        // An error in either argument is passed through, with the first argument's error taking
        // precedence.
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }

        if (args[1] instanceof ErrorValue) {
            return args[1];
        }
        String value1 = ValueConverter.toText(args[0]);
        String value2 = ValueConverter.toText(args[1]);
        // The comparison is case-sensitive, which is what sets EXACT apart from a plain equality
        // test.
        return new Boolean(value1.equals(value2));
    }


    /**
     * @return minimum arguments
     * @see BaseFunction#getMinArgs()
     */

    @Override
    public int getMinArgs() {
        return 2;
    }


    /**
     * @return maximum arguments
     * @see BaseFunction#getMaxArgs()
     */

    @Override
    public int getMaxArgs() {
        return 2;
    }


    /**
     * @return function's name
     * @see BaseFunction#getName()
     */

    @Override
    public String getName() {
        return "EXACT";
    }

}
