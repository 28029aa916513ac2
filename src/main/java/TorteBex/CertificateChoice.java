/*
 * Holds one of two certificate alternatives. decode peeks at the next tag: 0xa0 selects the
 * extended alternative, 0x30 selects the sequence, and any other tag throws code 0xde. encode
 * writes whichever alternative is set, preferring sequence when both are set. It throws
 * NO_CHOICE_CODE when neither is set.
 */
package TorteBex;

class CertificateChoice extends AsnStreamRecord {
	
	CertificateAlternative sequence = null; 
	ExtendedCertificateAlternative tagged = null; 
	
	public static final int NO_CHOICE_CODE = 0xe2;
	
	public CertificateChoice() {
	}
	
	@Override
	public void encode(AsnInputStream out) throws AsnException {

		if (sequence == null && tagged == null) {
			throw new AsnException(NO_CHOICE_CODE,
					"None of the choices were specified in ExtendedCertificateOrCertificate.");
		} else
		if (sequence != null) {
			
			sequence.encode(out);
		} else
		if (tagged != null) {
			
			tagged.encode(out);
		}
		
	}
	
	@Override
	public void decode(AsnInputStream in) throws AsnException {
		
		// Both fields are cleared first, so after a decode only the alternative just read is
		// non-null.
		sequence = null;
		tagged = null;
		
		if (in.peekTag() == 0xa0) {
			
			tagged = new ExtendedCertificateAlternative();
			
			tagged.decode(in);
		
		} else
		if (in.peekTag() == 0x30) {
			
			sequence = new CertificateAlternative();
			
			sequence.decode(in);
		} else {
			
			throw new AsnException(0xde, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
		}
	}
}
