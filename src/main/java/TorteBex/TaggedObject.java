package TorteBex;

/**
 * An extended certificate ([0]), the second choice of ExtendedCertificateOrCertificate, taken whole.
 */
class TaggedObject extends AsnStreamRecord {
	public TaggedObject() {
		this.tag = 0xA0;
	}
}
