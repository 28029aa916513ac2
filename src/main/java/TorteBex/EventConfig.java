/*
 * Holds a set of string properties, an event type and an enabled flag, each with a plain getter
 * and setter; all of them declare WriteException, but only setEventType ever throws it.
 * parseSettings turns the comma-separated settings string into parallel names and values vectors,
 * which stay null until it is called. clone makes a shallow copy, so a clone shares the names and
 * values vectors with its source.
 */
package TorteBex;

import java.util.StringTokenizer;
import java.util.Vector;

public class EventConfig implements Cloneable
{
  private String name = "";
  private String owner = "";
  private String kind = "";
  private String label = "";
  private String source = "";
  private String target = "";
  private String settings = "";
  private String prefix = "";
  private String suffix = "";
  private int eventType = 0;
  private boolean enabled = true;
  /**
   * Filled by parseSettings; index i of names pairs with index i of values.
   */
  public Vector names;
  public Vector values;

  public EventConfig()
  {
    this.eventType = 0;
    this.enabled = true;
  }

  public void setEnabled(boolean value)
    throws WriteException
  {
    this.enabled = value;
  }

  public void setName(String value) throws WriteException {
    this.name = value;
  }

  public void setOwner(String value) throws WriteException {
    this.owner = value;
  }

  public void setKind(String value) throws WriteException {
    this.kind = value;
  }

  public void setLabel(String value) throws WriteException {
    this.label = value;
  }

  public void setSource(String value) throws WriteException {
    this.source = value;
  }

  public void setTarget(String value) throws WriteException {
    this.target = value;
  }

  public void setSettings(String value) throws WriteException {
    this.settings = value;
  }

  public void setPrefix(String value) throws WriteException {
    this.prefix = value;
  }

  public void setSuffix(String value) throws WriteException {
    this.suffix = value;
  }

  /**
   * Accepts 0 through 4; for example 5 or -1 throws WriteException with code 222 and leaves the
   * current type unchanged.
   */
  public void setEventType(int type) throws WriteException {
    if ((type < 0) || (type >= 5))
      throw new WriteException(222, "Invalid EventType enumeration.");
    this.eventType = type;
  }

  public boolean isEnabled() throws WriteException {
    return this.enabled;
  }

  public String getName() throws WriteException {
    return this.name;
  }

  public String getOwner() throws WriteException {
    return this.owner;
  }

  public String getKind() throws WriteException {
    return this.kind;
  }

  public String getLabel() throws WriteException {
    return this.label;
  }

  public String getSource() throws WriteException {
    return this.source;
  }

  public String getTarget() throws WriteException {
    return this.target;
  }

  public String getSettings() throws WriteException {
    return this.settings;
  }

  public String getPrefix() throws WriteException {
    return this.prefix;
  }

  public String getSuffix() throws WriteException {
    return this.suffix;
  }

  public int getEventType() throws WriteException {
    return this.eventType;
  }

  // Splits the comma-separated settings into the names and values lists
  public void parseSettings() throws WriteException {
    // Each call replaces both vectors, so entries from an earlier parse are dropped rather than
    // added to.
    this.names = new Vector();
    this.values = new Vector();
    // StringTokenizer skips empty tokens, so "a,,b" yields two entries and an empty settings
    // string yields none.
    StringTokenizer st = new StringTokenizer(this.settings, ",", false);
    while (st.hasMoreTokens()) {
      String setting = st.nextToken();
      // idx is the first '='; a token without one becomes a trimmed name with an empty value,
      // otherwise the text before idx is the name and the text after it the value.
      int idx = setting.indexOf("=");
      if (idx == -1) {
        this.names.add(setting.trim());
        this.values.add("");
      }
      else {
        this.names.add(Strings.substring(setting, 0, idx).trim());
        this.values.add(Strings.substringFrom(setting, idx + 1).trim());
      }
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
