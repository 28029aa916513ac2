/*
 * Receives entries through void write methods that take names, flags, counts, indexes, text, a
 * byte array with text and flags, or an offset and length. Implementations decide what each call
 * writes.
 */
package TorteBex;

public interface TextSink
{
    public void writeEntry(java.lang.String name, int flags, java.lang.String payload);

    public void writeCount(int count);

    public void writeNamedEntry(int flags, java.lang.String name);

    public void writeText(java.lang.String text);

    public void writeIndexedText(int id, java.lang.String text);

    public void writeBlob(byte[] loc, java.lang.String title, java.lang.String tag, java.lang.String text, boolean[] val);

    public void writeName(java.lang.String text);

    public void writeIndex(int index);

    public void writeLongEntry(int id, long offset, int length);
}
