package TorteBex;

/**
 * The formatter of the rsb:equals and the other comparisons keyword, as the template engine that hosts the formatters supplies
 * it; an rsb:else may follow it.
 */
public interface ComparisonFormatter extends ElementFormatter {
}
