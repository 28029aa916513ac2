package TorteBex;

/**
 * A sequence of values read one at a time: hasValue, then getValue advances.
 */
interface ValueSource {
    boolean hasValue();

    /**
     * Call only after hasValue returned true; it returns the current value and moves past it.
     */
    Object getValue();
}
