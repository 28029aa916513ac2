package TorteBex;

public class ValueEntry extends ListEntry {
  EntryKey key = null;
  String label = "";
  String description = "";
  int count = 0;
  String value = "";
  String detail = "";
  int status = 0;
  String statusText = "Available.";
  EntryListener listener = null;

  /**
   * Constructs a ValueEntry
   */
  public ValueEntry(EntryListener fireListener) {
      super();
      value = "";
      key = null;
      description = "";
      label = "";
      count = 0;
      listener = fireListener;
  }
  
  public ValueEntry() { this(null); }
  
  /**
   * Determines if the key matches this entry. A convenience override
   * @param in an instance of ValueEntry or EntryKey.
   * @return true if the key in "in" matches this entry's key
   */
  @Override
  public boolean equals(Object in) {
      if (in instanceof ValueEntry)
          return key.equals(((ValueEntry)in).key);
      else if (in instanceof EntryKey)
          return key.equals(in);
      else        
          return false;
  }
  
  /**
   * Returns the hashcode of the key, so that equal entries hash alike.
   * @return the key's hashcode, or 0 without a key
   */
  @Override
  public int hashCode() {
      return key == null ? 0 : key.hashCode();
  }
  
  /**
   * Returns the internal value. Does not perform any other processing
   * @return the previously set value OR "", if a value has not been set.
   */
  public String getValue() {
    return value;
  }
  
  /**
   * Returns the key's label element.
   * @return the label of the key
   */
  public String getKeyLabel() {
      // Throws NullPointerException when no key is set.
      return key.label;
  }
  
  /**
   * Returns the value's description.
   * @return a previously set description, or "".
   */
  public String getDescription() {
      return description;
  }
  
  /**
   * Returns the set label.
   * @return the label, or "".
   */
  public String getLabel() {
      return label;
  }
  
  /**
   * Returns the count specified.
   * @return the value count - 0 if not set.
   */
  public int getCount() {
      return count;
  }
  
  /**
   * Sets the value for this ValueEntry
   * @param aValue sets the value stored for this ValueEntry
   */
  public void setValue(String aValue) {
      value = aValue;
      if (listener != null)
          listener.valueChanged(this);
  } 
  
  /**
   * Sets value description/ToolTip-type text
   * @param aDescription sets value descriptionText
   */
  public void setDescription(String aDescription) {
      description = aDescription;
  }
  
  
  /**
   * Overrides super-class's clone()
   * @return a clone of this ValueEntry.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      // Shallow copy: the clone shares the key and listener.
      return super.clone();
  }
  
}
