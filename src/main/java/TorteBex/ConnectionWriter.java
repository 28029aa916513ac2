/*
 * Declares output callbacks for ids, names, string values, byte arrays and markers, plus flush.
 */
package TorteBex;

public interface ConnectionWriter {
  void writeInt(int id, String value);
  void writeNamedInt(String name, int id, String value);

  void writeBytes(byte[] data, boolean flag);
  void writeString(int id, String value);

  void writeMarker(int id, String value);

  void flush();
}
