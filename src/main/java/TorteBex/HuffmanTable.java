package TorteBex;

import java.util.PriorityQueue;

/**
 * A DEFLATE Huffman table (RFC 1951 3.2.2): symbol frequencies give code lengths of at most
 * maxCodeLength bits, and the lengths give canonical codes. writeTable builds the code, keeps the
 * writer for writeSymbol and, for the 19-symbol code-length alphabet, writes HCLEN and the 3-bit
 * lengths in the order of 3.2.7; literal/length and distance lengths go out through RunLengthEncoder.
 */
class HuffmanTable {
	private static final int[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	byte[] codeLengths;
	int[] frequencies;
	private final int maxCodeLength;
	private int[] codes;
	private BitWriter writer;

	HuffmanTable(int symbolCount, int maxCodeLength) {
		this.codeLengths = new byte[symbolCount];
		this.frequencies = new int[symbolCount];
		this.maxCodeLength = maxCodeLength;
	}

	/** Code lengths from the frequencies: Huffman, with the frequencies flattened until no code is too long. */
	void buildLengths() {
		int[] weights = frequencies.clone();
		// Halving every nonzero weight, rounding up so none reaches 0, flattens the tree. It is
		// repeated until every depth fits in maxCodeLength.
		while (!huffman(weights)) {
			for (int i = 0; i < weights.length; i++)
				if (weights[i] > 0)
					weights[i] = (weights[i] + 1) / 2;
		}
	}

	private boolean huffman(int[] weights) {
		int n = weights.length;
		int[] parent = new int[2 * n];
		PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
		for (int i = 0; i < n; i++)
			if (weights[i] > 0)
				queue.add(new long[] { weights[i], i });
		// Cleared first, so a failed attempt leaves no lengths behind for the next try.
		java.util.Arrays.fill(codeLengths, (byte) 0);
		// A lone used symbol still gets a 1-bit code, because the depth loop runs only when a node
		// was merged (next > n).
		if (queue.size() == 1)
			codeLengths[(int) queue.peek()[1]] = 1;
		int next = n;
		while (queue.size() > 1) {
			long[] a = queue.poll(), b = queue.poll();
			parent[(int) a[1]] = parent[(int) b[1]] = next;
			queue.add(new long[] { a[0] + b[0], next++ });
		}
		for (int i = 0; i < n && next > n; i++) {
			if (weights[i] == 0)
				continue;
			int depth = 0;
			// Depth counts the steps from the leaf up to the root, which is the last node made
			// (next - 1).
			for (int node = i; node != next - 1; node = parent[node])
				depth++;
			if (depth > maxCodeLength)
				return false;
			codeLengths[i] = (byte) depth;
		}
		return true;
	}

	/** Canonical codes from the code lengths. */
	private void buildCodes() {
		int[] countPerLength = new int[maxCodeLength + 2], nextCode = new int[maxCodeLength + 2];
		for (byte length : codeLengths)
			countPerLength[length]++;
		// Unused symbols have length 0 and must not shift the first code of length 1.
		countPerLength[0] = 0;
		for (int bits = 1, code = 0; bits <= maxCodeLength; bits++) {
			// The first code of each length follows on from the codes one bit shorter. Lengths
			// {2,1,3,3} give 10, 0, 110, 111.
			code = (code + countPerLength[bits - 1]) << 1;
			nextCode[bits] = code;
		}
		codes = new int[codeLengths.length];
		for (int i = 0; i < codeLengths.length; i++)
			if (codeLengths[i] != 0)
				codes[i] = nextCode[codeLengths[i]]++;
	}

	void writeTable(BitWriter writer) {
		this.writer = writer;
		boolean any = false;
		for (byte length : codeLengths)
			any |= length != 0;
		// Lengths that were already set are kept; only an all-zero table is built from the
		// frequencies.
		if (!any)
			buildLengths();
		buildCodes();
		if (codeLengths.length == CODE_LENGTH_ORDER.length) {
			int count = CODE_LENGTH_ORDER.length;
			// Trailing zero lengths in this order are dropped, but no fewer than 4, since HCLEN
			// holds count - 4.
			while (count > 4 && codeLengths[CODE_LENGTH_ORDER[count - 1]] == 0)
				count--;
			writer.writeBits(count - 4, 4);
			for (int i = 0; i < count; i++)
				writer.writeBits(codeLengths[CODE_LENGTH_ORDER[i]], 3);
		}
	}

	/** Writes a symbol's code, most significant bit first as 3.1.1 asks. */
	void writeSymbol(int symbol) {
		// writeTable must have run first, because it sets writer and codes.
		for (int i = codeLengths[symbol] - 1; i >= 0; i--)
			writer.writeBits(codes[symbol] >>> i, 1);
	}
}
