package TorteBex;

/** XTEA (32 cycles), run by KeyedBlockStream. */
public class XteaAlgorithm extends TeaAlgorithm {
	public XteaAlgorithm() {
		variant = 1;
	}
}
