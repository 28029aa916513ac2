package TorteBex;

/** The CRC-32 table and its byte step. */
class Crc32Table {
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	/** One byte step of CRC-32 (no inversion before or after), as the zip keys use it. */
	static int update(int crc, byte b) {
		// The mask removes the sign extension of the byte; without it a byte of 0x80 or above
		// would index outside the table.
		return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}
}
