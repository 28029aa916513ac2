package TorteBex;

/** SHA-512: LongDigestBase under the name RSA signatures select it by. */
public class SHA512Digest extends LongDigestBase {
}
