package TorteBex;

/**
 * A certificate, the first choice of ExtendedCertificateOrCertificate, taken whole.
 */
class CertificateData extends AsnElement {
	public CertificateData() {
		// 48 in decimal, the tag CertificateChoiceElement picks this class by.
		this.tag = 0x30;
	}
}
