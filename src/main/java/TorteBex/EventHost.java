package TorteBex;

/**
 * A component that blocks while it works and has EventPump pump the AWT events meanwhile.
 */
public class EventHost {
	/** 1 dispatches straight from the system queue; any other mode pushes a PumpEventQueue. */
	static int pumpMode = 0;
	private boolean pumpEnabled = true;
	private boolean pumpRequested = false;

	static int getPumpMode() {
		return pumpMode;
	}

	public void setPumpEnabled(boolean pumpEnabled) {
		this.pumpEnabled = pumpEnabled;
	}

	public boolean isPumpRequested() {
		return pumpRequested;
	}

	public void setPumpRequested(boolean pumpRequested) {
		this.pumpRequested = pumpRequested;
	}

	/** Called after each event the pump dispatched from the system queue. */
	public void onEventDispatched() {
	}
}
