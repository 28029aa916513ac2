/*
 * Callbacks a listener implements, one per record kind, each receiving that record's fields as
 * ints, strings, boolean arrays or byte arrays.
 */
package TorteBex;

public interface ProtocolListener
{
    void onNamedInt(int p0, String p1);

    void onNamedIntText(String firstField, int intValue, String dateTimeString);

    void onIndexText(int intValue, String textString);

    void onCode(int byteValue);

    void onTaggedText(int numericTag, String xorText);

    void onKeyValue(String keyField, String valueField);

    void onFlags(String strLabel, boolean[] array);

    void onSixFields(String f1, String f2, String f3, String f4, String f5, boolean f6);

    void onBlock(byte[] compressedRow, String strF1, String strF2, String strF3, boolean[] boolArray);

    void onText(String text);

    void onCount(int fieldCount);

    void onLabeledIndex(String name, int counterIndex, String value);

    /**
     * A chunk arrives with its index and length, the byte data, and a long total size.
     */
    void onChunk(int chunkIndex, long totalSize, int chunkLength, byte[] rowData);
}
