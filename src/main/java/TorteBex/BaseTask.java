package TorteBex;

/** CipherBase under the name of the IDEA (chained) and Triple DES transforms. */
public class BaseTask extends CipherBase {
	public BaseTask() {
	}

	public BaseTask(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}
}
