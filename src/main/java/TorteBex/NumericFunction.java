package TorteBex;

/**
 * Base of the numeric functions.
 */
class NumericFunction {
}
