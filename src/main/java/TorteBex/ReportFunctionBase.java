package TorteBex;

/**
 * Base of the report functions.
 */
public class ReportFunctionBase {
}
