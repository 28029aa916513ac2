package TorteBex;

/** RSA (PKCS #1 v1.5 signatures): RsaCipher under the provider's name. */
public class RsaAlgorithm extends RsaCipher {
}
