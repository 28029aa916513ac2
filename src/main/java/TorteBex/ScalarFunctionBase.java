/*
 * Combines ScalarBase and SheetWriter into one interface without adding methods.
 */
package TorteBex;

public interface ScalarFunctionBase extends ScalarBase, SheetWriter
{
}
