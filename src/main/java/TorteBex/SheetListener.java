package TorteBex;

/**
 * Told by the formula parser about the sheets its formulas name.
 */
public interface SheetListener {
}
