/*
 * Concrete AbstractHandler that adds no members, so all of its behavior comes from the parent.
 */
package TorteBex;

class HandlerImpl extends AbstractHandler {
	
}
