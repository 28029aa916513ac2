package TorteBex;

/**
 * A certificate, the first choice of ExtendedCertificateOrCertificate, taken whole.
 */
class SequenceObject extends AsnStreamRecord {
	public SequenceObject() {
		this.tag = 0x30;
	}
}
