/*
 * Parses a decimal int and throws NumberFormatException on malformed or null input.
 */
package TorteBex;

public class IntParser {
  public static int parseInt(String value) throws NumberFormatException {
    return Integer.parseInt(value);
  }
}
