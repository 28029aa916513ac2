/*
 * Receives records through void write methods, each taking a different mix of integer ids, string
 * keys or titles, text, a boolean flag array or a long with raw bytes. Implementations decide how
 * each record shape is stored or emitted, and nothing is returned to the caller.
 */
package TorteBex;

public interface RecordHandler
{
    public void writeRecord(int keyId, java.lang.String description);

    public void writeKeyed(java.lang.String key, int id, java.lang.String text);

    public void writeIndexedRecord(int index, java.lang.String text);

    public void writeCode(int id);

    public void writeNamedRecord(int code, java.lang.String key);

    public void writeTagged(java.lang.String tag, java.lang.String value);

    public void writeFlags(java.lang.String title, boolean[] tags);

    public void writeFields(java.lang.String title, java.lang.String body, java.lang.String keyLeft, java.lang.String keyRight, java.lang.String separator, boolean lineFeed);

    public void writeLabeled(java.lang.String title, int index, java.lang.String text);

    public void writeIndex(int position);

    public void writeBinary(int index, long value, int length, byte[] data);
}
