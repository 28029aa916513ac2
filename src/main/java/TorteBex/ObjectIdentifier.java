/*
 * Represents an ASN.1 OBJECT IDENTIFIER element with tag 6. Writing hands the dotted string to the
 * writer. Decoding reads base-128 subidentifiers into slots starting at index 1, then splits the
 * first one into the two leading arcs in slots 0 and 1 and joins all arcs with dots.
 */
package TorteBex;

class ObjectIdentifier extends AsnElement {
	String oid;

	public ObjectIdentifier() {
		this.tag = 6;
	}

	@Override
	public void writeTo(AsnWriter writer) throws CompressionException {
		writer.writeOid(this.oid, this.tag);
	}

	@Override
	protected void decodeContent() {
		this.oid = joinOid(decodeSubIds());
	}

	private int[] decodeSubIds() throws CompressionException {
		int[] tmpIds = new int[255];
		int total = 1;

		if (this.length == 0) {
			throw new CompressionException(446, "Error decoding.");
		}

		int pos = 0;
		int remaining = this.length;

		while (remaining > 0) {
			int sum = 0;
			int value;
			// Base-128 digits; the high bit marks a continuation byte.
			do {
				value = this.content[(pos++)] & 255;
				// Rejects the subidentifier before the next 7-bit shift could push bits past 32.
				if ((sum & -33554432) != 0) {
					throw new CompressionException(446,
							"Error decoding: subidentifier too loong.");
				}

				// For example, bytes 0x86 0x48 give (6 << 7) + 72 = 840.
				sum = (sum << 7) + (value & 127);
				--remaining;
			} while ((value & 128) != 0);

			// At most 254 subidentifiers fit, because slot 0 is kept for the split first arc.
			if (total == 255) {
				throw new CompressionException(
						446,
						"Error decoding: MaxObjID value (255) has been reached.");
			}
			tmpIds[total] = sum;
			++total;
		}

		int[] objIds = new int[total];
		System.arraycopy(tmpIds, 0, objIds, 0, total);

		// The first subidentifier packs the first two arcs.
		int firstTwo = objIds[1];
		// For example, 42 gives arcs 1 and 2, and 88 gives 2 and 8, because every value of 80 and
		// above belongs to arc 2.
		objIds[0] = Math.min(firstTwo / 40, 2);
		objIds[1] = firstTwo - 40 * objIds[0];
		return objIds;
	}

	private static String joinOid(int[] objIds) {
		StringBuffer buffer = new StringBuffer();
		int length = objIds.length;
		for (int i = 0; i < length; ++i) {
			// Masking to a long prints each arc as an unsigned number.
			buffer.append(0xffffffffL & objIds[i]);
			if (i < length - 1)
				buffer.append('.');
		}
		return buffer.toString();
	}
}
