package TorteBex;

/** XXTEA on 64-bit blocks (32 passes), run by KeyedBlockStream. */
public class XxteaAlgorithm extends TeaAlgorithm {
	public XxteaAlgorithm() {
		variant = 2;
	}
}
