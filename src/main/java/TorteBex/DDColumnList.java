package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The column list of a CREATE TABLE.
 */
class DDColumnList {
	/**
	 * Public and mutable; empty at first and kept in the order columns are added.
	 */
	public List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
}
