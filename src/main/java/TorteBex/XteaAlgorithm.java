package TorteBex;

/** XTEA (32 cycles), run by TeaCipher. */
public class XteaAlgorithm extends TeaAlgorithm {
	public XteaAlgorithm() {
		// The variant number picks the cipher among the TEA family; XxteaAlgorithm sets 2.
		variant = 1;
	}
}
