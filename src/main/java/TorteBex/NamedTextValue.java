/*
 * Holds a name and a text value, both empty by default, with helpers that append to the value and
 * compare names ignoring case.
 */
package TorteBex;

public class NamedTextValue extends ParamBase {
  private String name = "";
  private String value = "";

  public NamedTextValue() { this("", ""); }

  public NamedTextValue(String aName, String aValue) {
    this.name = aName;
    this.value = aValue;
  }

  public void setName(String aName) {
    this.name = aName;
  }

  public String getName() { return this.name; }

  public void setValue(String aValue) {
    this.value = aValue;
  }

  public String getValue() { return this.value; }

  /**
   * Adds a separating space only when the value is already non-empty, so appending "a" then "b" to
   * "" gives "a b".
   */
  public void appendValue(String str) {
    if (this.value.length() > 0) this.value += " ";
    this.value += str;
  }

  public void appendValueWithSpace(String str, boolean output) {
    if ((this.value.length() > 0) && (output)) this.value += " ";
    this.value += str;
  }

  public boolean isNameEqualTo(String aName) {
    return aName.equalsIgnoreCase(this.name);
  }
}
