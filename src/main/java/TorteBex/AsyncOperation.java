package TorteBex;

/**
 * An operation started by a component that may run on after the call returns.
 */
public interface AsyncOperation {
}
