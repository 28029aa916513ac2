package TorteBex;

/**
 * The formatter of the rsb:test keyword, as the template engine that hosts the formatters supplies
 * it; an rsb:else may follow it.
 */
public interface TestFormatter extends ElementFormatter {
}
