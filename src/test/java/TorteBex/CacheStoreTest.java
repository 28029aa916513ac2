package TorteBex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The cache dialects' SQL, and the caching settings through JDBC on a small workbook. */
class CacheStoreTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void derbyLog() {
		// Derby writes derby.log into the working directory unless told otherwise. This keeps it
		// in the temp folder.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
	}

	@Test
	void dialectsWriteTheirSql() throws Exception {
		CacheDialect derby = CacheDialect.forDriver(DerbyDialect.DRIVER);
		DDColumnList list = new DDColumnList();
		ColumnDefinition id = new ColumnDefinition("Id", 10, Types.INTEGER);
		id.primaryKey = true;
		id.identityClause = "IDENTITY";
		list.columns.add(id);
		ColumnDefinition at = new ColumnDefinition("At \"x\"", 10, Types.VARCHAR);
		at.dataType = "DATETIME";
		list.columns.add(at);
		// A quote inside a name is doubled, so At "x" becomes "At ""x""". DATETIME is written as
		// timestamp.
		assertEquals("CREATE TABLE \"T\" (\"Id\" INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), \"At \"\"x\"\"\" timestamp)",
				derby.buildSql(new ParsedStatement("T", list)));

		// each identity rule has its own error
		id.primaryKey = false;
		id.identityClause = "IDENTITY";
		assertEquals(406, assertThrows(SQLException.class, () -> derby.buildSql(new ParsedStatement("T", list))).getErrorCode());
		id.primaryKey = true;
		id.dataType = "BIGINT";
		assertEquals(408, assertThrows(SQLException.class, () -> derby.buildSql(new ParsedStatement("T", list))).getErrorCode());
		id.dataType = "INTEGER";
		at.primaryKey = true;
		assertEquals(409, assertThrows(SQLException.class, () -> derby.buildSql(new ParsedStatement("T", list))).getErrorCode());
		at.identityClause = "IDENTITY";
		assertEquals(407, assertThrows(SQLException.class, () -> derby.buildSql(new ParsedStatement("T", list))).getErrorCode());

		SelectQuery select = new SelectQuery();
		select.where = "\"A\" = ?";
		select.orderBy.add("\"B\" DESC");
		select.limit = 5;
		select.offset = 10;
		// The exact text matters: Derby's form has two spaces before FETCH, Oracle's has one.
		assertEquals("SELECT * FROM \"T\" WHERE \"A\" = ? ORDER BY \"B\" DESC OFFSET 10 ROWS  FETCH FIRST 5 ROWS ONLY",
				derby.buildSql(new ParsedStatement("T", select)));

		// Oracle can't run here: its dialect is checked as text
		CacheDialect oracle = CacheDialect.forDriver(OracleDialect.DRIVER_CLASS_NAME);
		assertEquals("oracle.jdbc.driver.OracleDriver", oracle.getDriverClassName());
		assertEquals("SELECT * FROM \"T\" WHERE \"A\" = ? ORDER BY \"B\" DESC OFFSET 10 ROWS FETCH FIRST 5 ROWS ONLY",
				oracle.buildSql(new ParsedStatement("T", select)));
		assertEquals("\"S\".\"T\"", oracle.quote("T", "S"));
		DDColumnList sheet = new DDColumnList();
		sheet.columns.add(new ColumnDefinition("RowId", 10, Types.BIGINT));
		sheet.columns.get(0).dataType = oracle.getBigintType();
		sheet.columns.get(0).primaryKey = true;
		sheet.columns.add(new ColumnDefinition("Name", 4000, Types.VARCHAR));
		sheet.columns.get(1).dataType = oracle.getVarcharType(4000);
		assertEquals("CREATE TABLE \"Sheet1\" (\"RowId\" NUMBER(19) PRIMARY KEY, \"Name\" VARCHAR2(4000))",
				oracle.buildSql(new ParsedStatement("Sheet1", sheet)));
		// Above 4000, VARCHAR2 gives way to CLOB.
		assertEquals("CLOB", oracle.getVarcharType(4001));
		assertThrows(SQLException.class, () -> CacheDialect.forDriver("org.example.Driver"));
	}

	// Through JDBC on a small workbook; statements come from StatementFactory, right behind the licence check.

	static Connection connect(Path file, String settings) throws SQLException {
		// The settings follow the file as ";Key=value" pairs.
		return DriverManager.getConnection("jdbc:excel:ExcelFile=" + file + settings);
	}

	static List<String> query(Connection c, String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = StatementFactory.prepareStatement(sql, (AbstractConnection) c);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		ResultSet rs = statement.executeQuery();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	static Path workbook(String folder) throws Exception {
		return ExcelOperationsTest.people(Files.createDirectories(dir.resolve(folder)));
	}

	/**
	 * Each row is RowId|Name|Age|Born. Cy has no birth date.
	 */
	static final List<String> PEOPLE = Arrays.asList("2|Ann|30.0|2024-01-01T00:00:00.0", "3|Bob|25.0|2023-03-15T00:00:00.0", "4|Cy|41.0|null");

	@Test
	void autoCacheKeepsEachSelectsRowsInDerby() throws Exception {
		Path file = workbook("auto");
		String location = dir.resolve("auto/cache").toString();
		// RowScanDepth=3 types the columns from the first three rows.
		try (Connection c = connect(file, ";AutoCache=true;RowScanDepth=3;CacheLocation=" + location)) {
			query(c, "SELECT * FROM Sheet1");
			// a SELECT with WHERE or LIMIT replaces the rows of its RowIds
			assertEquals(Arrays.asList("Bob"), query(c, "SELECT Name FROM Sheet1 WHERE Age < ?", 26));
			assertEquals(Arrays.asList("Ann"), query(c, "SELECT Name FROM Sheet1 LIMIT 1"));
			try (Connection derby = DriverManager.getConnection("jdbc:derby:" + location)) {
				ResultSet rs = derby.createStatement().executeQuery("SELECT \"RowId\", \"Name\", \"Age\", \"Born\" FROM \"Sheet1\" ORDER BY 1");
				List<String> rows = new ArrayList<String>();
				while (rs.next()) {
					rows.add(rs.getLong(1) + "|" + rs.getString(2) + "|" + rs.getDouble(3) + "|" + rs.getTimestamp(4));
				}
				// After the narrower selects, Derby still holds each of the three rows once.
				assertEquals(Arrays.asList("2|Ann|30.0|2024-01-01 00:00:00.0", "3|Bob|25.0|2023-03-15 00:00:00.0", "4|Cy|41.0|null"), rows);
			}
			// a value that does not fit its column's type (typed from the first rows) is kept as NULL
			assertEquals(1, StatementFactory.createStatement((AbstractConnection) c).executeUpdate("INSERT INTO Sheet1 (Name, Age) VALUES ('Dee', 'n/a')"));
			// The driver still returns 'n/a' from the workbook, while Derby holds NULL for it.
			assertEquals(Arrays.asList("Dee|n/a"), query(c, "SELECT Name, Age FROM Sheet1 WHERE RowId = 5"));
			try (Connection derby = DriverManager.getConnection("jdbc:derby:" + location)) {
				ResultSet rs = derby.createStatement().executeQuery("SELECT \"Age\" FROM \"Sheet1\" WHERE \"RowId\" = 5");
				assertTrue(rs.next());
				assertEquals(null, rs.getObject(1));
			}
		}
	}

	@Test
	void offlineSelectsReadTheCacheDatabase() throws Exception {
		Path file = workbook("off");
		String location = dir.resolve("off/cache").toString();
		// CacheDriver and CacheConnection name the same Derby database as CacheLocation
		try (Connection c = connect(file, ";AutoCache=true;CacheDriver=org.apache.derby.jdbc.EmbeddedDriver;CacheConnection='jdbc:derby:" + location
				+ ";create=true'")) {
			assertEquals(PEOPLE, query(c, "SELECT * FROM Sheet1"));
		}
		// With the workbook gone, the offline reads can come only from the cache.
		Files.delete(file);
		try (Connection c = connect(file, ";Offline=true;CacheLocation=" + location)) {
			assertEquals(PEOPLE, query(c, "SELECT * FROM Sheet1"));
			// The alias works in WHERE. The result is Ann, not Cy, so 'cy' matches Cy, and the
			// comparison ignores case.
			assertEquals(Arrays.asList("Ann|30.0"), query(c, "SELECT Name AS who, Age FROM Sheet1 WHERE Age > ? AND who <> 'cy' ORDER BY Age DESC LIMIT 1", 26));
			// Cy's null Born sorts after both dates.
			assertEquals(Arrays.asList("Ann", "Bob"), query(c, "SELECT Name FROM Sheet1 ORDER BY Born DESC, Name LIMIT 2 OFFSET 0"));
			// By Age the order is Bob 25, Ann 30, Cy 41. OFFSET 2 leaves only Cy, although LIMIT
			// is 5.
			assertEquals(Arrays.asList("Cy"), query(c, "SELECT Name FROM Sheet1 ORDER BY Age LIMIT 5 OFFSET 2"));
			// = NULL matches no row, and LIMIT 0 returns none.
			assertEquals(0, query(c, "SELECT * FROM Sheet1 WHERE Name = NULL").size() + query(c, "SELECT * FROM Sheet1 LIMIT 0").size());
			assertThrows(SQLException.class, () -> query(c, "SELECT * FROM Sheet2"));
		}
	}

	@Test
	void queryCacheReusesTheRowsForItsSeconds() throws Exception {
		Path file = workbook("query");
		// QueryCache=60 keeps a select's rows for 60 seconds, keyed by its SQL and parameters.
		try (Connection c = connect(file, ";BufferChanges=false;QueryCache=60")) {
			assertEquals(Arrays.asList("Ann"), query(c, "SELECT Name FROM Sheet1 WHERE Age = ?", 30));
			Files.delete(file);
			assertEquals(Arrays.asList("Ann"), query(c, "SELECT Name FROM Sheet1 WHERE Age = ?", 30));
			// other parameters read the workbook, which is gone
			assertThrows(SQLException.class, () -> query(c, "SELECT Name FROM Sheet1 WHERE Age = ?", 25));
		}
	}

	@Test
	void cacheMetadataKeepsTablesAndColumns() throws Exception {
		Path file = workbook("meta");
		try (Connection c = connect(file, ";CacheMetadata=true")) {
			assertTrue(c.getMetaData().getColumns(null, null, "Sheet1", "Age").next());
		}
		Files.delete(file);
		try (Connection c = connect(file, ";CacheMetadata=true")) {
			ResultSet rs = c.getMetaData().getColumns(null, null, "Sheet1", "Age");
			assertTrue(rs.next());
			// After the delete, the type can come only from the cached metadata. Without
			// CacheMetadata the same call fails.
			assertEquals(Types.DOUBLE, rs.getInt("DATA_TYPE"));
		}
		try (Connection c = connect(file, "")) {
			assertThrows(SQLException.class, () -> c.getMetaData().getColumns(null, null, "Sheet1", "Age"));
		}
	}

	@Test
	void metadataGoesToTheCacheDatabaseWhenOneIsSet() throws Exception {
		Path file = workbook("metadb");
		String settings = ";CacheMetadata=true;CacheLocation=" + dir.resolve("metadb/cache");
		try (Connection c = connect(file, settings)) {
			assertTrue(c.getMetaData().getTables(null, null, "Sheet2", null).next());
		}
		Files.delete(file);
		try (Connection c = connect(file, settings)) {
			assertTrue(c.getMetaData().getTables(null, null, "Sheet2", null).next());
			// Only getTables ran before the delete. Sheet2's columns are then refused.
			assertThrows(SQLException.class, () -> c.getMetaData().getColumns(null, null, "Sheet2", null));
		}
		// "soon" is not a number of seconds, so the query fails. Once QueryCache is cleared, the
		// remaining error is the missing CacheLocation for Offline.
		try (Connection c = connect(file, ";Offline=true;QueryCache=soon")) {
			assertThrows(SQLException.class, () -> query(c, "SELECT * FROM Sheet1"));
			c.unwrap(AbstractConnection.class).internalConnection.setProperty("QueryCache", "");
			assertTrue(assertThrows(SQLException.class, () -> query(c, "SELECT * FROM Sheet1")).getMessage().contains("CacheLocation"));
		}
	}

	@Test
	void closingTheLastConnectionShutsDerbyDown() throws Exception {
		Path file = workbook("shut");
		String location = dir.resolve("shut/cache").toString();
		Connection first = connect(file, ";AutoCache=true;CacheLocation=" + location);
		Connection second = connect(file, ";AutoCache=true;CacheLocation=" + location);
		query(first, "SELECT * FROM Sheet1");
		query(second, "SELECT * FROM Sheet1 WHERE RowId = 2");
		first.close();
		// Derby's db.lck stays while any connection to the location is open. It disappears only
		// after the last one closes.
		assertTrue(new File(location, "db.lck").exists());
		second.close();
		assertFalse(new File(location, "db.lck").exists());
		// Derby starts again for the next connection
		try (Connection c = connect(file, ";Offline=true;CacheLocation=" + location)) {
			assertEquals(PEOPLE, query(c, "SELECT * FROM Sheet1"));
		}
	}
}
