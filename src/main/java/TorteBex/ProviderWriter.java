/*
 * Declares write callbacks for values tagged by id or name, flag arrays, byte arrays, a five-part
 * record, separate name and value pieces, and an end marker.
 */
package TorteBex;

public interface ProviderWriter {
  void writeInt(int id, String value);
  
  void writeNamedInt(String name, int id, String value);
  
  void writeString(int id, String value);
  
  void writeMarker(int id, String value);
  
  void writeNamedString(String name, String value);
  
  void writeFlags(String name, boolean[] flags);
  
  void writeFullRecord(String part1, String part2, String part3, String part4, String part5, boolean flag);
  
  void writeNamedIntTail(String name, int id, String value);
  
  void writeBytes(byte[] data);
  
  void writeName(String name);
  
  void writeValue(String value);
  
  void writeEnd(String name);
}
