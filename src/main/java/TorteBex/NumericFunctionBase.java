/*
 * Declares no members, so it behaves exactly as NumericFunction.
 */
package TorteBex;

class NumericFunctionBase extends NumericFunction
{
}
