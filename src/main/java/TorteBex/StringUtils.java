package TorteBex;

/**
 * Static text helpers shared across the library.
 */
public class StringUtils {
}
