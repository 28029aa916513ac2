package TorteBex;

/** ElGamal: its key sizes (no operation of it is called in this library). */
public class ElGamalAlgorithm extends AsymmetricAlgorithm {
	public ElGamalAlgorithm() {
		// 512 to 4096 bits in 64-bit steps, with a default of 1024.
		legalKeySizes = new KeySizes[] { new KeySizes(512, 4096, 64) };
		keySize = 1024;
	}
}
