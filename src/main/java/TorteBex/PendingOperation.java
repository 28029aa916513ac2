/*
 * Records one deferred operation on an OperationHost and runs it later. Each defer method stores
 * an operation code with its arguments, and runPending makes the matching host call while holding
 * the host's shared lock, then notifies the threads waiting on that lock. Only one operation is
 * held at a time: a new defer replaces the code, while fields it doesn't set keep their earlier
 * values.
 */
package TorteBex;

class PendingOperation {
    private Object firstValue;
    private Object secondValue;
    private byte[] data;
    private String label;
    private String text;
    private String key;
    private boolean[] flags;
    private CompressionException target;
    private Object lock;
    /**
     * 0 means idle, and the values 2 to 8 select the host call in runPending.
     */
    private int opType;

    private String name;
    private OperationHost owner;

    PendingOperation(OperationHost owner) {
        this.owner = owner;
        // Sharing the host's lock means the notify at the end of runPending reaches threads
        // waiting on the host.
        this.lock = owner.syncLock;
    }

    void deferFetch(CompressionException target) {
        opType = 4;
        this.target = target;
    }

    void deferFetchNamed(String name, CompressionException target) {
        opType = 7;
        this.name = name;
        this.target = target;
    }

    void deferStore(CompressionException target) {
        opType = 5;
        this.target = target;
    }

    void deferWrite(byte[] data, String label, String text, String key, boolean[] flags) {
        opType = 3;
        this.data = data;
        this.label = label;
        this.text = text;
        this.key = key;
        this.flags = flags;
    }

    void deferKey(String key) {
        opType = 2;
        this.key = key;
    }

    void deferUpdate(CompressionException target, Object arg1, Object arg2) {
        opType = 6;
        this.target = target;
        firstValue = arg1;
        secondValue = arg2;
    }

    void deferEdit(CompressionException target) {
        opType = 8;
        this.target = target;
        // Clears the values that an earlier update may have left behind.
        firstValue = null;
        secondValue = null;
    }

    void runPending() {
        synchronized (lock) {
            int op = opType;
            // The code is cleared before the call, so isIdle already reports true while the call
            // runs, and a second runPending with no new defer only notifies.
            opType = 0;
            switch (op) {
                case 2:
                    owner.performKey(key);
                    break;
                case 3:
                    owner.performWrite(data, label, text, key, flags);
                    break;
                case 4:
                    owner.performFetch(target);
                    break;
                case 5:
                    owner.performStore(target);
                    break;
                case 6:
                    owner.performUpdate(target, firstValue, secondValue);
                    break;
                case 7:
                    owner.performFetchNamed(name, target);
                    break;
                case 8:
                    owner.performEdit(target);
            }
            // Waiters are notified on every run, even when nothing was pending.
            SystemUtils.notifyWaiters(lock);
        }
    }

    boolean isIdle() {
        return opType == 0;
    }
}
