package TorteBex;

/**
 * RIGHT(text[, count]): the last count characters (default 1), through LeftFunction's shared code.
 */
class RightFunction extends BaseFunction {

	@Override
	public Object evaluate(Object[] args, boolean date1904) {
		// false asks the shared LEFT code for the end of the text instead of its start.
		return LeftFunction.evaluateLeft(args, date1904, false);
	}

	@Override
	public int getMinArgs() {
		return 1;
	}

	@Override
	public int getMaxArgs() {
		return 2;
	}

	@Override
	public String getName() {
		return "RIGHT";
	}
}
