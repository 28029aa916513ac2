package TorteBex;

/**
 * DER output that also writes object identifiers from their dotted form.
 */
class AsnWriter extends OutputBuffer {

	/**
	 * Writes an OBJECT IDENTIFIER: the first two arcs as 40 * first + second, each arc in base 128
	 * with the high bit set on all but its last byte.
	 */
	public void writeOid(String dottedOid, int tag) {
		String[] arcs = dottedOid.split("\\.");
		OutputBuffer content = new OutputBuffer();
		for (int i = 1; i < arcs.length; i++) {
			long arc = Long.parseLong(arcs[i]);
			if (i == 1)
				arc += 40 * Long.parseLong(arcs[0]);
			// The number of 7-bit groups is the bit count rounded up to sevens: 840 has 10 bits,
			// giving 0x86 0x48; 0 still takes one byte.
			int groups = Math.max(1, (70 - Long.numberOfLeadingZeros(arc)) / 7);
			for (int g = groups - 1; g >= 0; g--)
				content.write((int) (arc >>> (7 * g)) & 0x7F | (g > 0 ? 0x80 : 0));
		}
		writeTagged(content.toByteArray(), tag);
	}
}
