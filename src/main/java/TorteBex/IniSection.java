/*
 * Keeps one section of INI-style text as an ordered list of entries, each a setting (type 0), a
 * comment (type 1) or a blank line (type 2), plus a map from lower-cased key to list position so
 * lookups ignore case. parseLine appends entries read from text, setValue and addComment edit
 * them, and serialize writes them back in order. Any change that shifts positions must shift the
 * stored indices too.
 */
package TorteBex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class IniSection {
  private String sectionName = null;

  private HashMap<String, Integer> keyIndex = new HashMap<>();
  private Vector<SettingEntry> entries = new Vector();

  public IniSection(String name) { this.sectionName = name; }

  public String getSectionName()
  {
    return this.sectionName;
  }

  /**
   * Only setting entries are returned, in original spelling; a null, empty or "*" pattern returns
   * all of them, otherwise the wildcard match ignores case.
   */
  public Vector<String> findKeys(String searchPattern) {
    Vector v = new Vector();
    for (int i = 0; i < this.entries.size(); i++) {
      SettingEntry entry = this.entries.get(i);
      if ((entry.type == 0) && 
        ((NameUtils.isNullOrEmpty(searchPattern)) || (searchPattern.equals("*")) || 
        (WildcardMatcher.matchesWildcard(entry.key.toLowerCase(), searchPattern.toLowerCase())))) {
        v.add(entry.key);
      }
    }

    return v; }  public boolean hasKey(String key) { if (key == null) { key = ""; }
    return this.keyIndex.containsKey(key.toLowerCase());
  }

  public String getValue(String key)
  {
    if (key == null) { key = ""; }
    String lowerKey = key.toLowerCase();

    if (!this.keyIndex.containsKey(lowerKey)) {
      return null;
    }

    return this.entries.get(this.keyIndex.get(lowerKey).intValue()).value;
  }

  /**
   * Sets the value of a key; a null value removes the key.
   * New keys are inserted before the trailing blank lines.
   */
  public void setValue(String key, String value)
  {
    if (key == null) { key = ""; }
    String lowerKey = key.toLowerCase();

    SettingEntry entry = null;
    if (!this.keyIndex.containsKey(lowerKey)) {
      if (value != null) {
        entry = new SettingEntry();
        entry.type = 0;
        entry.key = key;
        entry.value = value;

        // New keys go after the last non-blank entry: with [a=1, blank, blank] the loop stops at i
        // = 0 and the entry lands at 1, ahead of both blanks.
        int i = this.entries.size() - 1;

        for (; (i >= 0) && 
          (this.entries.get(i).type == 2); i--);
        this.keyIndex.put(lowerKey, Integer.valueOf(i + 1));
        this.entries.insertElementAt(entry, i + 1);
      }
    } else { int i = this.keyIndex.get(lowerKey).intValue();

      // Removal shifts every later entry down one, so indices above i are decremented to keep
      // other keys pointing at their own entries.
      if (value == null) {
        this.entries.removeElementAt(i);
        this.keyIndex.remove(lowerKey);
        Enumeration en = NameUtils.keys(this.keyIndex);
        while (en.hasMoreElements()) {
          String otherKey = (String)en.nextElement();
          int otherIndex = this.keyIndex.get(otherKey).intValue();
          if (otherIndex > i)
            this.keyIndex.put(otherKey, Integer.valueOf(otherIndex - 1)); 
        } 
      } else {
        entry = this.entries.get(i);
      } 
    }  if (value != null)
      entry.value = value; 
  }

  /**
   * Comments get "; " prefixed and are appended at the very end, after any trailing blanks.
   */
  public void addComment(String comment) {
    if (comment == null) {
      return;
    }

    comment = ";" + " " + comment;
    SettingEntry entry = new SettingEntry();
    entry.type = 1;
    entry.value = comment;
    this.entries.add(entry); }

  public String serialize() {
    StringBuffer sb = new StringBuffer();

    if (!NameUtils.isNullOrEmpty(this.sectionName))
    {
      sb.append("[").append(this.sectionName).append("]");
      sb.append(NameUtils.LINE_SEPARATOR);
    }

    SettingEntry entry = null;
    for (int i = 0; i < this.entries.size(); i++) {
      entry = this.entries.get(i);

      switch (entry.type) {
      case 0:
        sb.append(Escaper.escape(entry.key));
        // A key parsed without a separator has a null value and is written bare; an empty value is
        // written as "key =".
        if (entry.value != null) {
          sb.append(" ").append('=');
          if (entry.value.length() > 0)
            sb.append(" ").append(Escaper.escape(entry.value)); 
        }
        break;
      default:
        sb.append(entry.value);
        break;
      }

      sb.append(NameUtils.LINE_SEPARATOR);
    }

    // Ends with a blank line unless the last entry already is one; an empty section adds none.
    if ((entry != null) && (entry.type != 2)) {
      sb.append(NameUtils.LINE_SEPARATOR);
    }

    return sb.toString(); }

  public void parseLine(String line) {
    line = NameUtils.trim(line);
    SettingEntry entry = new SettingEntry();

    if (NameUtils.isNullOrEmpty(line)) {
      entry.type = 2;
      entry.value = line;
    }
    else if ((line.startsWith(";")) || (line.startsWith("#"))) {
      entry.type = 1;
      entry.value = line;
    } else {
      entry.type = 0;

      // A key opening with a quote is scanned from its second character, and '=' or ':' inside it
      // are ignored until the same quote closes it.
      boolean inOuter = (line.startsWith("\"")) || (line.startsWith("'"));

      char quote = line.charAt(0);

      // Find the first '=' or ':' outside the quoted key, skipping escaped characters
      int eq = inOuter ? 1 : 0;
      while (eq < line.length()) {
        char c = line.charAt(eq);

        // A backslash skips the next character so an escaped separator does not split the line; a
        // backslash at the very end is read as plain.
        if ((c == '\\') && (eq < line.length() - 1))
        {
          eq++;
        }
        else {
          if ((inOuter) && (c == quote))
            inOuter = false;
          else if ((!inOuter) && ((c == '=') || (c == ':')))
          {
            break;
          }
        }eq++;
      }
      entry.key = Escaper.unescape(NameUtils.trim(line.substring(0, eq)));
      // With no separator eq reaches the line end and the value stays null, e.g. "flag" gives key
      // flag and no value.
      if (eq < line.length())
        entry.value = Escaper.unescape(NameUtils.trim(line.substring(eq + 1)));
      // A repeated key overwrites the index, so getValue returns the last occurrence while both
      // lines stay in entries.
      this.keyIndex.put(entry.key.toLowerCase(), Integer.valueOf(this.entries.size()));
    }
    this.entries.add(entry);
  }
}
