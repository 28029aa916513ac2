package TorteBex;

/** The parts of an RSA key as unsigned big-endian bytes; those not known stay null. */
public class RsaParameters {
	/**
	 * Unsigned: a leading byte with its top bit set is not a sign.
	 */
	public byte[] modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;
}
