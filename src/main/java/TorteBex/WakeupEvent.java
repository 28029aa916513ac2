package TorteBex;

import java.awt.AWTEvent;

/**
 * An empty event posted to wake the event queue.
 */
class WakeupEvent extends AWTEvent {
	/**
	 * The first id above AWT's reserved range, so no standard AWT event shares it.
	 */
	WakeupEvent() {
		super(new Object(), AWTEvent.RESERVED_ID_MAX + 1);
	}
}
