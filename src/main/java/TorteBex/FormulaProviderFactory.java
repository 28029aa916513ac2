package TorteBex;

/**
 * Creates the formula provider a statement's items are evaluated with.
 */
public abstract class FormulaProviderFactory {
	/**
	 * Supplies the provider that evaluates a statement's items for this factory.
	 */
	public abstract FormulaProvider create();
}
