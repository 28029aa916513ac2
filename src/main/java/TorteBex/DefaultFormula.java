/*
 * Declares a formula class that adds no members to BaseFormula.
 */
package TorteBex;

class DefaultFormula extends BaseFormula {
}
