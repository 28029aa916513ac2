package TorteBex;

/**
 * Base of the formulas.
 */
class BaseFormula {
}
