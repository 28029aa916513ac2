package TorteBex;

/** MD2. */
public class Md2Hash extends HashAlgorithm {
	public Md2Hash() {
		// "MD2" is the algorithm name handed to HashAlgorithm.
		super("MD2");
	}
}
