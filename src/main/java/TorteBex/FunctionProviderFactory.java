package TorteBex;

/**
 * Creates the formula provider a statement's items are evaluated with.
 */
public abstract class FunctionProviderFactory {
	public abstract FunctionProvider create();
}
