package TorteBex;

/**
 * A handler called with a string value and its column index.
 */

public interface IndexedStringHandler { 
  /**
   * Handles the specified value.
   * 
   * @param column the column index where the value resides
   * @param value the value in String format
   */
  public void handle( int column, String value );
}
