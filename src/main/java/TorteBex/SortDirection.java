package TorteBex;

/**
 * The direction in which to sort results.
 */
public enum SortDirection {
  /**
   * Ascending order.
   */
  Asc,
  /**
   * Descending order.
   */
  Desc;
  
  public static final SortDirection[] getAll() {
    return values().clone();
  }

  /**
   * Case-sensitive: only "Asc" or "Desc" is accepted. Any other name throws
   * IllegalArgumentException.
   */
  public static SortDirection fromString(String name) {return Enum.valueOf(SortDirection.class, name);}

}
