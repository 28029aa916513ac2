package TorteBex;

/**
 * A certificate, the first choice of ExtendedCertificateOrCertificate, taken whole.
 */
class CertificateAlternative extends AsnStreamRecord {
	public CertificateAlternative() {
		// 0x30 is 48, the tag the certificate choice is recognized by.
		this.tag = 0x30;
	}
}
