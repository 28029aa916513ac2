package TorteBex;

/**
 * The owner of a PendingOperation: the deferred calls run on it, under its syncLock. Each
 * operation is a hook that the owning component overrides; by default it does nothing.
 */
public class OperationHost {
	/**
	 * Final, so every caller locks the same object for the host's whole life.
	 */
	public final Object syncLock = new Object();

	/**
	 * Called with the host's syncLock held.
	 */
	public void performKey(String key) {
	}

	public void performWrite(byte[] data, String label, String text, String key, boolean[] flags) {
	}

	public void performFetch(CompressionException target) {
	}

	public void performStore(CompressionException target) {
	}

	public void performUpdate(CompressionException target, Object first, Object second) {
	}

	public void performFetchNamed(String name, CompressionException target) {
	}

	public void performEdit(CompressionException target) {
	}
}
