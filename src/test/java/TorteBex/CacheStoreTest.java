package TorteBex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The cache layer without a workbook: the dialects' SQL, the cache tables, the in-memory caches. */
class CacheStoreTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void derbyLog() {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
	}

	static ColumnInfo item(String... pairs) {
		ColumnInfo item = Items.create();
		for (int i = 0; i < pairs.length; i += 2) {
			item.setValue(pairs[i], pairs[i + 1]);
		}
		return item;
	}

	static List<ColumnInfo> columns() {
		return Arrays.asList(item("ColumnName", "RowId", "SystemDataType", "int", "IsKey", "true"),
				item("ColumnName", "Name", "SystemDataType", "string", "IsKey", "false"),
				item("ColumnName", "Age", "SystemDataType", "int"), item("ColumnName", "Born", "SystemDataType", "datetime"));
	}

	static ColumnInfo row(String id, String name, String age, String born) {
		return item("RowId", id, "Name", name, "Age", age, "Born", born);
	}

	static DbConnectionHandle handle(String... settings) {
		DbConnectionHandle handle = new DbConnectionHandle("test");
		for (int i = 0; i < settings.length; i += 2) {
			handle.setProperty(settings[i], settings[i + 1]);
		}
		return handle;
	}

	static List<String> values(List<ColumnInfo> rows, String name) {
		List<String> values = new ArrayList<String>();
		for (ColumnInfo row : rows) {
			values.add(row.getValue(name));
		}
		return values;
	}

	@Test
	void dialectsWriteTheirSql() throws Exception {
		Driver2 derby = Driver2.forDriver(DerbyDialect.DRIVER);
		DDColumnList list = new DDColumnList();
		ColumnDefinition id = new ColumnDefinition("Id", 10, Types.INTEGER);
		id.primaryKey = true;
		id.identityClause = "IDENTITY";
		list.columns.add(id);
		ColumnDefinition at = new ColumnDefinition("At \"x\"", 10, Types.VARCHAR);
		at.dataType = "DATETIME";
		list.columns.add(at);
		assertEquals("CREATE TABLE \"T\" (\"Id\" INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), \"At \"\"x\"\"\" timestamp)",
				derby.buildCreateTableSql(new ParsedStatement("T", list)));

		// each identity rule has its own error
		id.primaryKey = false;
		id.identityClause = "IDENTITY";
		assertEquals(406, assertThrows(SQLException.class, () -> derby.buildCreateTableSql(new ParsedStatement("T", list))).getErrorCode());
		id.primaryKey = true;
		id.dataType = "BIGINT";
		assertEquals(408, assertThrows(SQLException.class, () -> derby.buildCreateTableSql(new ParsedStatement("T", list))).getErrorCode());
		id.dataType = "INTEGER";
		at.primaryKey = true;
		assertEquals(409, assertThrows(SQLException.class, () -> derby.buildCreateTableSql(new ParsedStatement("T", list))).getErrorCode());
		at.identityClause = "IDENTITY";
		assertEquals(407, assertThrows(SQLException.class, () -> derby.buildCreateTableSql(new ParsedStatement("T", list))).getErrorCode());

		SelectQuery select = new SelectQuery();
		select.where = "\"A\" = ?";
		select.orderBy.add("\"B\" DESC");
		select.limit = 5;
		select.offset = 10;
		assertEquals("SELECT * FROM \"T\" WHERE \"A\" = ? ORDER BY \"B\" DESC OFFSET 10 ROWS  FETCH FIRST 5 ROWS ONLY",
				derby.buildCreateTableSql(new ParsedStatement("T", select)));

		// Oracle can't run here: its dialect is checked as text
		Driver2 oracle = Driver2.forDriver(OracleDriverImpl.DRIVER_CLASS_NAME);
		assertEquals("oracle.jdbc.driver.OracleDriver", oracle.getDriverClassName());
		assertEquals("SELECT * FROM \"T\" WHERE \"A\" = ? ORDER BY \"B\" DESC OFFSET 10 ROWS FETCH FIRST 5 ROWS ONLY",
				oracle.buildCreateTableSql(new ParsedStatement("T", select)));
		assertEquals("\"S\".\"T\"", oracle.quote("T", "S"));
		assertEquals("CLOB", oracle.getVarcharType(4001));
		assertThrows(SQLException.class, () -> Driver2.forDriver("org.example.Driver"));
	}

	@Test
	void autoCacheKeepsRowsThatOfflineReadsBack() throws Exception {
		String location = dir.resolve("auto").toString();
		DbConnectionHandle online = handle("AutoCache", "true", "CacheLocation", location);
		CacheStore store = online.getCache();
		store.store("Sheet1", columns(), Arrays.asList(row("1", "ann", "30", "2001-02-03T04:05:06.0"), row("2", "Bob", "25", null),
				row("3", "bob", "41", "1999-12-31 00:00:00"), row("4", "Cy", "", "")), true);
		// a SELECT with a WHERE replaces the rows of the same RowId
		store.store("Sheet1", columns(), Arrays.asList(row("2", "Bob", "26", null)), false);
		online.disconnect();

		DbConnectionHandle offline = handle("Offline", "true", "CacheLocation", location);
		CacheStore cache = offline.getCache();
		List<ColumnInfo> columns = cache.getMetadata("columns:Sheet1", () -> {
			throw new SQLException("Offline reads no workbook.");
		});
		assertEquals(Arrays.asList("RowId", "Name", "Age", "Born"), values(columns, "ColumnName"));
		CacheStore.Values literals = value -> value.text;
		List<ColumnInfo> rows = cache.select((SelectStatement) SqlStatement.parse("SELECT * FROM Sheet1 ORDER BY Name DESC, RowId"), columns, literals);
		assertEquals(Arrays.asList("4", "2", "3", "1"), values(rows, "RowId"));
		assertEquals(Arrays.asList(null, "26", "41", "30"), values(rows, "Age"));
		assertEquals("2001-02-03T04:05:06.0", rows.get(3).getValue("Born"));

		rows = cache.select((SelectStatement) SqlStatement.parse("SELECT Name AS n, Age FROM Sheet1 WHERE n = 'BOB' OR Age > 29 ORDER BY Age DESC LIMIT 2 OFFSET 1"),
				columns, literals);
		assertEquals(Arrays.asList("30", "26"), values(rows, "Age"));
		assertEquals(0, cache.select((SelectStatement) SqlStatement.parse("SELECT * FROM Sheet1 WHERE Name = NULL"), columns, literals).size());
		assertThrows(SQLException.class, () -> cache.select((SelectStatement) SqlStatement.parse("SELECT * FROM Sheet2"), columns, literals));
		offline.disconnect();
	}

	@Test
	void queryCacheReusesResultsForItsSeconds() throws Exception {
		AtomicInteger loads = new AtomicInteger();
		CacheStore.Loader<ResultTable> live = () -> {
			loads.incrementAndGet();
			return new ResultTable(new ColumnDefinition[0], new ArrayList<ColumnInfo>(), null);
		};
		CacheStore cache = handle("QueryCache", "60").getCache();
		ResultTable first = cache.query("SELECT * FROM s", Arrays.asList((Object) 1), null, live);
		ResultTable second = cache.query("SELECT * FROM s", Arrays.asList((Object) 1), null, live);
		assertNotSame(first, second);
		assertSame(first.rows, second.rows);
		cache.query("SELECT * FROM s", Arrays.asList((Object) 2), null, live);
		assertEquals(2, loads.get());
		cache.clearQueries();
		cache.query("SELECT * FROM s", Arrays.asList((Object) 1), null, live);
		assertEquals(3, loads.get());

		CacheStore none = handle().getCache();
		none.query("SELECT * FROM s", Arrays.asList(), null, live);
		none.query("SELECT * FROM s", Arrays.asList(), null, live);
		assertEquals(5, loads.get());
		assertThrows(SQLException.class, () -> handle("QueryCache", "soon").getCache().query("x", Arrays.asList(), null, live));
	}

	@Test
	void cacheMetadataLoadsTheColumnsOnce() throws Exception {
		AtomicInteger loads = new AtomicInteger();
		CacheStore.Loader<List<ColumnInfo>> live = () -> {
			loads.incrementAndGet();
			return columns();
		};
		// in memory, for the same workbook
		handle("CacheMetadata", "true", "ExcelFile", "/a.xlsx").getCache().getMetadata("columns:S", live);
		handle("CacheMetadata", "true", "ExcelFile", "/a.xlsx").getCache().getMetadata("columns:S", live);
		handle("CacheMetadata", "true", "ExcelFile", "/b.xlsx").getCache().getMetadata("columns:S", live);
		handle("ExcelFile", "/a.xlsx").getCache().getMetadata("columns:S", live);
		assertEquals(3, loads.get());

		// in the cache database, across connections
		String location = dir.resolve("meta").toString();
		for (int i = 0; i < 2; i++) {
			DbConnectionHandle handle = handle("CacheMetadata", "true", "CacheLocation", location);
			assertEquals("datetime", handle.getCache().getMetadata("tables", live).get(3).getValue("SystemDataType"));
			handle.disconnect();
		}
		assertEquals(4, loads.get());
	}

	@Test
	void closingTheLastCacheConnectionShutsDerbyDown() throws Exception {
		String location = dir.resolve("shut").toString();
		File lock = new File(location, "db.lck");
		DbConnectionHandle first = handle("AutoCache", "true", "CacheDriver", DerbyDialect.DRIVER, "CacheConnection",
				"jdbc:derby:" + location + ";create=true");
		DbConnectionHandle second = handle("AutoCache", "true", "CacheLocation", location);
		first.getCache().store("S", columns(), Arrays.asList(row("1", "a", "1", null)), true);
		second.getCache().store("S", columns(), Arrays.asList(row("1", "a", "1", null)), false);
		first.disconnect();
		assertTrue(lock.exists());
		second.disconnect();
		assertFalse(lock.exists());

		// Derby starts again for the next connection
		DbConnectionHandle again = handle("Offline", "true", "CacheLocation", location);
		assertEquals("RowId", again.getCache().getMetadata("columns:S", null).get(0).getValue("ColumnName"));
		again.disconnect();
		assertThrows(SQLException.class, () -> handle("Offline", "true").getCache().getMetadata("columns:S", null));
	}
}
