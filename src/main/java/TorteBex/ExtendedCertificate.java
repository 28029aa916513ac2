package TorteBex;

/**
 * An extended certificate ([0]), the second choice of ExtendedCertificateOrCertificate, taken whole.
 */
class ExtendedCertificate extends AsnElement {
	public ExtendedCertificate() {
		// 0xA0 is the context-specific constructed tag [0], which marks this choice.
		this.tag = 0xA0;
	}
}
