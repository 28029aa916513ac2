/*
 * Supplies static metadata about the provider: a table of connection properties, a reserved-word
 * check and the list of comparison operators. getProviderProperties builds its table fresh on each
 * call from a flat list of strings, six per property to match the six declared columns, then sorts
 * the rows by category and name. The reserved-word table and the operator array are built on first
 * use without locking and then kept in static fields for all later calls.
 */
package TorteBex;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Utility methods to get information about the provider.
 */
class ProviderMetadata {
  /**
   * Built once by getComparisonOperators and handed to every caller as the same array instance.
   */
  private static String[] operators;
  /**
   * Holds lower-cased reserved words; only the keys are consulted, and every value is true.
   */
  private static Hashtable<String, Boolean> reservedWords;

  /**
   * Return the connection properties of the provider, sorted by category and name.
   * @return The connection properties, or null if the table could not be built.
   */
  public static ResultSet getProviderProperties() {
    // Each property below supplies one string for each of these six columns, in this order.
    ColumnDefinition[] columns = 
      {new ColumnDefinition("NAME", 255, Types.VARCHAR),
       new ColumnDefinition("DESCRIPTION", 2000, Types.VARCHAR),
       new ColumnDefinition("TYPE", 255, Types.VARCHAR),
       new ColumnDefinition("VALUES", 2000, Types.VARCHAR),
       new ColumnDefinition("DEFAULT", 2000, Types.VARCHAR),
       new ColumnDefinition("Category", 255, Types.VARCHAR)};
    // Entries are added in groups of six: name, description, type, allowed values
    // (comma-separated, empty when free-form), default, and category, which is empty for some
    // properties.
    List list = new ArrayList();
    
    list.add("Allow Formula");
    list.add("Whether or not to treat values starting with an equals (=) sign as formulas during inserts and updates.");
    list.add("Boolean");
    list.add("");
    list.add("true");
    list.add("Data");
    
    list.add("Auto Cache");
    list.add("The AutoCache property controls automatic caching of data.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Caching");
    
    list.add("Buffer Changes");
    list.add("Indicates whether to hold changes to the data in memory until the connection is closed.");
    list.add("Boolean");
    list.add("");
    list.add("true");
    list.add("Connection");
    
    list.add("Cache Connection");
    list.add("The connection string for the cache database.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");
    
    list.add("Cache Driver");
    list.add("The database driver to be used to cache data.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");
    
    list.add("Cache Location");
    list.add("Specifies the path to the cache when caching to a file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");
    
    list.add("Cache Metadata");
    list.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Caching");
    
    list.add("Empty Value Mode");
    list.add("Indicates whether to read the empty values as empty or as null.");
    list.add("String");
    list.add("ReadAsEmpty,ReadAsNull");
    list.add("ReadAsEmpty");
    list.add("Data");
    
    list.add("Excel File");
    list.add("The location of an Excel file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Connection");
    
    list.add("Has Cross Sheet References");
    list.add("Indicates how cross sheet references are handled.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Data");
    
    list.add("Header");
    list.add("Indicates whether the first row should be used as a column header.");
    list.add("Boolean");
    list.add("");
    list.add("true");
    list.add("Connection");
    
    list.add("Ignore Calc Error");
    list.add("Indicates whether to ignore errors that occurred during the calculation.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Data");
    
    list.add("Location");
    list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Schema");
    
    list.add("Logfile");
    list.add("A path to the log file.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Logging");
    
    list.add("Max Log File Size");
    list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Logging");
    
    list.add("Null Value Mode");
    list.add("Indicates whether to read empty cells as null or as empty.");
    list.add("String");
    list.add("ReadAsNull,ReadAsEmpty");
    list.add("ReadAsNull");
    list.add("Data");
    
    list.add("Offline");
    list.add("Use offline mode to get the data from the cache instead of the live source.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("Caching");
    
    list.add("Orientation");
    list.add("Indicates whether the data in Excel is laid out horizontally or vertically.");
    list.add("String");
    list.add("Horizontal,Vertical");
    list.add("Vertical");
    list.add("Connection");
    
    list.add("Other");
    list.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
    list.add("String");
    list.add("");
    list.add("");
    // Other, Pseudo Columns, Readonly, Row Scan Depth, RTK and Type Detection Scheme have an empty
    // category, and the empty string compares lowest, so after sorting these rows come first.
    list.add("");
    
    list.add("Pseudo Columns");
    list.add("Indicates whether or not to include pseudo columns as columns to the table.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("");
    
    list.add("Query Cache");
    list.add("The time duration, in seconds, for which the in-memory cached data is reused.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Caching");
    
    list.add("Readonly");
    list.add("You can use this property to enforce read-only access to Excel from the provider.");
    list.add("Boolean");
    list.add("");
    list.add("false");
    list.add("");
    
    list.add("Recalculate");
    list.add("Indicates whether to recalculate all formulas when data is read.");
    list.add("Boolean");
    list.add("");
    list.add("true");
    list.add("Data");
    
    list.add("Row Scan Depth");
    list.add("Set this property to control control the number of rows scanned when TypeDetectionScheme is set to RowScan.");
    list.add("String");
    list.add("");
    list.add("15");
    list.add("");
    
    list.add("RTK");
    list.add("The runtime key used for licensing.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("");
    
    list.add("Support Enhanced SQL");
    list.add("If the property is set to true, the provider will be able to handle SQL queries using a temporary database.");
    list.add("Boolean");
    list.add("");
    list.add("true");
    list.add("Miscellaneous");
    
    list.add("Tables");
    list.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
    list.add("String");
    list.add("");
    list.add("");
    list.add("Schema");
    
    list.add("Type Detection Scheme");
    list.add("Determines how to determine the data type of columns.");
    list.add("String");
    list.add("None,RowScan,ColumnFormat");
    list.add("ColumnFormat");
    list.add("");
    
    list.add("Verbosity");
    list.add("The verbosity level that determines the amount of detail included in the log file.");
    list.add("String");
    list.add("");
    list.add("1");
    list.add("Logging");
    
    // Any exception while building the table is caught, and the method then returns null instead
    // of throwing.
    ResultTable table = null;
    try {
      table = (StatementFactory.createResultTable((String[])list.toArray(new String[list.size()]), 
          columns, null));
    } catch (Exception e) {
      return table;
    }
    // Sorts the rows in place by Category, then Name, using String.compareTo, so the order is
    // case-sensitive; within Caching, for example, "Cache Connection" precedes "Cache Driver".
    // Collections.sort is stable, so rows that compare equal keep their list order.
    Collections.sort(table.rows, new Comparator<ValueItem>() {
      @Override
      public int compare(ValueItem cif1, ValueItem cif2) {
        int i = 0;
        // If a getString call throws EncodingException, i keeps its last value; Name is only read
        // when the categories tie, so a failure always leaves 0 and the two rows count as equal.
        try {
          i = cif1.getString("Category").compareTo(cif2.getString("Category"));
          if (i == 0) { i = cif1.getString("Name").compareTo(cif2.getString("Name")); }
        } catch (EncodingException e) {
        }
        return i;
      }
    }); 
    // The sorted ResultTable itself is returned as the ResultSet.
    return table;
  }
  
  /**
   * Checks, ignoring case, whether the string is one of the reserved words TRANSACTIONS, ASSIGNEDID, COUNT, ORDERBY, LIMIT.
   * @param str String to check.
   * @return If the string is a reserved word.
   */
  public static boolean isReservedWord(String str) {
    // Built on the first call; keys are lower case, so any casing matches, e.g. "OrderBy" becomes
    // "orderby" and returns true. A null str throws NullPointerException from toLowerCase.
    if (reservedWords == null) {
      reservedWords = new Hashtable<String, Boolean>();
      reservedWords.put("transactions", Boolean.valueOf(true));
      reservedWords.put("assignedid", Boolean.valueOf(true));
      reservedWords.put("count", Boolean.valueOf(true));
      reservedWords.put("orderby", Boolean.valueOf(true));
      reservedWords.put("limit", Boolean.valueOf(true));
    } 
    return reservedWords.containsKey(str.toLowerCase());
  }
  
  /**
   * Return a list of comparison operators accepted by the provider.
   * @return A list of operators.
   */
  public static String[] getComparisonOperators() {
    // Seven operators, including both "!=" and "<>" as forms of inequality.
    if (operators == null) {
      List list = new ArrayList();
      list.add("=");
      list.add("!=");
      list.add("<>");
      list.add(">");
      list.add("<");
      list.add(">=");
      list.add("<=");
      // toArray with a zero-length array allocates a String array sized to the list.
      operators = (String[])list.toArray(new String[0]);
    } 
    return operators;
  }
}
