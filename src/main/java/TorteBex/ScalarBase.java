package TorteBex;

/**
 * Marks a scalar function type.
 */
public interface ScalarBase {
}
