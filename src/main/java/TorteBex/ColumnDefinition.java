package TorteBex;

import java.sql.JDBCType;

/**
 * A column of a table: its name, size and java.sql.Types code, with the type name used in DDL and
 * metadata.
 */
public class ColumnDefinition {
	public String name;
	public int size;
	public int sqlType;
	public String dataType;
	public boolean primaryKey;
	public String identityClause;

	public ColumnDefinition(String name, int size, int sqlType) {
		this.name = name;
		this.size = size;
		this.sqlType = sqlType;
		// JDBCType.valueOf throws IllegalArgumentException for a code not among the java.sql.Types
		// values.
		this.dataType = JDBCType.valueOf(sqlType).getName();
	}
}
