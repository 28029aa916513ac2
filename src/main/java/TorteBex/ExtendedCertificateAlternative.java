package TorteBex;

/**
 * An extended certificate ([0]), the second choice of ExtendedCertificateOrCertificate, taken whole.
 */
class ExtendedCertificateAlternative extends AsnStreamRecord {
	public ExtendedCertificateAlternative() {
		// The same [0] tag, context-specific and constructed, as the element form.
		this.tag = 0xA0;
	}
}
