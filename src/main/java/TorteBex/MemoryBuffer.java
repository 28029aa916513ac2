/*
 * Byte store in a char array, one byte value per char, where every offset includes BASE_OFFSET, so
 * offset BASE_OFFSET is array index 0. It reads and writes chars and little-endian 16- and 32-bit
 * values, makes a reader at index size and a writer at index size + 12, and copies between cursor
 * positions.
 */
package TorteBex;

class MemoryBuffer {
    private char[] data;
    private int size;
    // Offsets passed to the accessors are shifted by this base value.
    public static int BASE_OFFSET = 5439552;

    public MemoryBuffer(int size) {
        // The 24 spare chars leave 12 past each cursor's starting index.
        data = new char[size + 12 + 12];
        this.size = size;
    }

    public ReadCursor newReader() {
        return new ReadCursor(this, size + BASE_OFFSET);
    }

    public WriteCursor newWriter() {
        return new WriteCursor(this, size + BASE_OFFSET + 12);
    }

    public char[] readChars(int offset, int count) {
        char[] chars = new char[count];
        for (int index = 0; index < count; index++) {
            chars[index] = data[offset + index - BASE_OFFSET];
        }
        return chars;
    }

    public void writeChars(int offset, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            data[offset + index - BASE_OFFSET] = chars[index];
        }
    }

    public char readChar(int offset) {
        return data[offset - BASE_OFFSET];
    }

    public void writeChar(int offset, char value) {
        data[offset - BASE_OFFSET] = value;
    }

    public long readUnsignedInt(int offset) {
        char b0 = readChar(offset);
        char b1 = readChar(offset + 1);
        char b2 = readChar(offset + 2);
        // The int sum is masked as a long, so chars 0x01, 0x02, 0x03, 0x84 give 0x84030201 as a
        // positive value; chars above 0xFF would spill into the next byte.
        return 0xffffffffL & (readChar(offset + 3) << 24) + (b2 << 16) + (b1 << 8) + b0;
    }

    public void writeUnsignedInt(int offset, long value) {
        // Only the low 32 bits of value are stored, lowest byte first.
        char byte3 = (char)(value >>> 24 & 0xffL);
        char byte2 = (char)(value >>> 16 & 0xffL);
        char byte1 = (char)(value >>> 8 & 0xffL);
        writeChar(offset, (char)(value & 0xffL));
        writeChar(offset + 1, byte1);
        writeChar(offset + 2, byte2);
        writeChar(offset + 3, byte3);
    }

    public int readUnsignedShort(int offset) {
        char low = readChar(offset);
        return 0xffff & (readChar(offset + 1) << 8) + low;
    }

    public void writeUnsignedShort(int offset, int value) {
        char high = (char)(value >>> 8 & 0xff);
        writeChar(offset, (char)(value & 0xff));
        writeChar(offset + 1, high);
    }

    public void copyBytes(WriteCursor target, WriteCursor source, int count) {
        int sourceStart = source.getPosition();
        int targetStart = target.getPosition();
        for (int index = 0; index < count; index++) {
            // Copies front to back without moving either cursor; if the target starts one char
            // after the source, that char is repeated count times.
            data[targetStart + index - BASE_OFFSET] = data[sourceStart + index - BASE_OFFSET];
        }
    }
}
