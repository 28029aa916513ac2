/*
 * Concrete subclass of ComponentBase that adds no behaviour of its own.
 */
package TorteBex;

class DefaultComponent
extends ComponentBase
{
}
