package TorteBex;

/**
 * The formatter of the rsb:if keyword, as the template engine that hosts the formatters supplies
 * it; an rsb:else may follow it.
 */
public interface ConditionFormatter extends ElementFormatter {
}
