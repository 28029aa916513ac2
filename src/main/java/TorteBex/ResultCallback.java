package TorteBex;

/**
 * Receives values by name and row or by column index, plus per-column errors.
 */
public interface ResultCallback {

  void onNamedValue(String name, int rowIndex, String value);
  void onIndexedValue(int columnIndex, String value);
  void onIndexedError(int columnIndex, String error);
}
