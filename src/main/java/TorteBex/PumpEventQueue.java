package TorteBex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The event queue EventPump pushes, so it can dispatch waiting events itself.
 */
class PumpEventQueue extends EventQueue {
	/**
	 * Overriding here makes this protected method callable from EventPump and other classes of
	 * this package.
	 */
	@Override
	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
	}
}
