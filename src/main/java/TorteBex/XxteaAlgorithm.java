package TorteBex;

/** XXTEA on 64-bit blocks (32 passes), run by TeaCipher. */
public class XxteaAlgorithm extends TeaAlgorithm {
	public XxteaAlgorithm() {
		// The variant number picks the cipher among the TEA family; XteaAlgorithm sets 1.
		variant = 2;
	}
}
