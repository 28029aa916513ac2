package TorteBex;

/**
 * Tests a cell value against a criteria of SUMIF and the like.
 */
interface CriteriaMatcher {
    /**
     * Both null and ErrorValue.EMPTY count as an empty cell.
     */
    boolean matches(Object cellValue);
}
