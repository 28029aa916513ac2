/*
 * Views a small record inside a MemoryBuffer at a fixed offset. The row is read as a char at
 * offset, the column at offset + 1, and an unsigned-int pointer at offset + 2. Every accessor
 * reads or writes the buffer directly, so nothing is cached in this object.
 */
package TorteBex;

class RecordRef {
    private MemoryBuffer store;
    int offset;

    public RecordRef(MemoryBuffer store, int offset) {
        this.store = store;
        this.offset = offset;
    }

    /**
     * The copy keeps the same store and offset, so writes through either view change the same
     * record.
     */
    public RecordRef copy() {
        return new RecordRef(this.store, this.offset);
    }

    public short getRow() {
        // Casting the 16-bit char to short keeps all its bits, so a stored 65535 reads back as -1.
        return (short) this.store.readChar(this.offset);
    }

    public void setRow(short value) {
        this.store.writeChar(this.offset, (char) value);
    }

    public short getColumn() {
        return (short) this.store.readChar(this.offset + 1);
    }

    public void setColumn(short value) {
        this.store.writeChar(this.offset + 1, (char) value);
    }

    public void shiftColumn(short delta) {
        // Arithmetic wraps in 16 bits: column 32767 shifted by 1 becomes -32768.
        setColumn((short) (getColumn() + delta));
    }

    public WriteCursor getPointer() {
        // A stored offset of 0 means no pointer: getPointer returns null for it, and setPointer
        // writes 0 when given null.
        int off = (int) this.store.readUnsignedInt(this.offset + 2);
        if (off == 0) {
            return null;
        }
        return new WriteCursor(this.store, off);
    }

    public void setPointer(WriteCursor cursor) {
        this.store.writeUnsignedInt(this.offset + 2, cursor == null ? 0L : cursor.getOffset());
    }

    public CellRecordView asCellRecord() {
        return new CellRecordView(this.store, this.offset);
    }
}
