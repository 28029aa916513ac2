/*
 * Declares a write-only sink for records keyed by an int code or a string name, carrying texts,
 * flags, options, a marker or a byte range with offset; it keeps no state and leaves the output
 * format to implementers.
 */
package TorteBex;

public interface RecordWriter {
    void writeText(int code, String text);

    void writeIndexedText(String name, int index, String text);

    void writeLabel(int code, String label);

    void writeFormula(String name, String formula);

    void writeBooleans(String name, boolean[] values);

    void writeProperties(String name, String first, String second, String third, String fourth, boolean flag);

    void writeOptions(String name, int options, String value);

    void writeMarker(int marker);

    void writeBlob(int code, long offset, int length, byte[] data);

    void writeEnd(int code);

    void writeNamedText(int code, String text);

    void writeKeyValue(String key, String value);

    void writeRecord(int code, String field1, String field2, String field3, String field4, String field5, String field6,
                     String field7, String field8, String field9);
}
