package TorteBex;

/** SHA-384: LongStateDigest under the name RSA signatures select it by. */
public class SHA384Digest extends LongStateDigest {
}
