package TorteBex;

/**
 * A value made of several cells, row by row.
 */
abstract class ArrayValue {
    public abstract int size();

    /** Every value row-major (null for an empty cell), or only the non-empty ones when skipEmpty. */
    public abstract Object[] getValues(boolean skipEmpty);
}
