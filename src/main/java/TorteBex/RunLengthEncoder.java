/*
 * Run-length encodes the codeLengths array inherited from HuffmanTable into a symbol list. Symbols
 * 0 to 15 are literal lengths, 16 repeats the previous length, and 17 and 18 stand for runs of
 * zeros; each escape keeps a value and bit count for its extra bits. Trailing zeros are dropped.
 * The call order is encode, then countFrequencies to build a table, then writeTo.
 */
package TorteBex;

class RunLengthEncoder extends HuffmanTable {
	
	int count = 0;
	byte[] encoded;
	int[] extraValues;
	int[] extraBitCounts;
	
	public RunLengthEncoder(int sz, int max) {
		super(sz, max);
		this.count = 0;
	}
	
	/**
	 * Counts how many entries from start equal b, capped at max, so a run never reads past the
	 * array.
	 */
	private int countRun(int b, int start, int max) {
		int count = 0;
		while(start < codeLengths.length && count < max && codeLengths[start++] == b) {
			count++;
		}
		return count;
	}
	
	public void encode() {
		int i = 0;
		encoded = new byte[codeLengths.length]; // Worst case scenario requires at most, every byte to be stored.
		extraValues = new int[codeLengths.length];
		extraBitCounts = new int[codeLengths.length];
		while(i < codeLengths.length) {
			if(codeLengths[i] == 0) {
				// Run limits of 1 to 138 zeros follow from the cap of 137 plus the current entry;
				// longer runs continue on the next pass.
				int run = 1 +  countRun(0, i + 1, 137);
				
				// A zero run reaching the end is not encoded at all, unless nothing has been
				// emitted yet, in which case a single 0 is written.
				if(i + run == codeLengths.length) {
					if(this.count == 0) // Special case, all zeros...
						this.encoded[this.count++] = 0;
					break;
				}
				// Runs of 11 to 138 zeros use symbol 18 with a 7-bit extra of run-11, runs of 3 to
				// 10 use 17 with a 3-bit extra of run-3, and shorter runs emit single zeros.
				if(run >= 11) { 
					extraBitCounts[this.count] = 7;
					extraValues[this.count] = run - 11;
					encoded[this.count++] = 18; // Escape code
					
					i += run;
				} else if(run >= 3) { 
					extraBitCounts[this.count] = 3;
					extraValues[this.count] = run - 3;
					encoded[this.count++] = 17; // Escape code
					
					i += run;
				} else {
					encoded[this.count++] = 0;
					i++;
				}
			} else {
				// Example: [5,5,5,5,5,0,0,0] gives run 5, so the literal 5 is followed by 16 with
				// extra value 1, meaning four repeats. The three zeros then reach the end and are
				// dropped.
				int run = 1 + countRun(codeLengths[i], i + 1, 6);
				encoded[this.count++] = codeLengths[i]; 
				i++;
				
				if(run >= 4) {
					extraValues[this.count] = run - 4;
					extraBitCounts[this.count] = 2;
					encoded[this.count++] = 16; // Escape code
					
					i += run - 1;
				}
			}
		}
	}
	
	public void writeTo(BitWriter writer, HuffmanTable table) {
		table.writeTable(writer);
		for(int i = 0; i < this.count; i++) {				
			// Only escape symbols above 15 carry extra bits, written right after the symbol.
			if (encoded[i] > 15) {						
				table.writeSymbol(encoded[i]);
				writer.writeBits(extraValues[i], extraBitCounts[i]);
			} else {
				table.writeSymbol(encoded[i]);
			}
		}
	}
	
	public void countFrequencies(HuffmanTable table) {
		for(int i = 0; i < count; i++) {
			// Each encoded symbol, escapes included, adds one to that symbol's frequency in the
			// given table.
			table.frequencies[encoded[i]]++;
		}
	}
	
}
