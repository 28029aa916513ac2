package cdata.jdbc.excel;

import TorteBex.AbstractConnection;
import TorteBex.DbConnectionHandle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The driver as a JDBC client sees it: only DriverManager and the java.sql interfaces. */
class ExcelDriverTest {
	private static DbConnectionHandle handle(Connection conn) throws SQLException {
		return conn.unwrap(AbstractConnection.class).internalConnection;
	}

	@Test
	void driverManagerConnectsWithEachPrefixAndDeclinesOtherUrls() throws Exception {
		for (String url : new String[] {"jdbc:excel:ExcelFile=/tmp/a.xlsx;Header=false",
				"jdbc:cdata:excel:ExcelFile=/tmp/a.xlsx;Header=false", "JDBC:RSSBUS:EXCEL:ExcelFile=/tmp/a.xlsx;Header=false"}) {
			try (Connection conn = DriverManager.getConnection(url)) {
				assertEquals("/tmp/a.xlsx", handle(conn).getProperty("excelfile"), url);
				assertEquals("false", handle(conn).getProperty("HEADER"), url);
			}
		}
		Driver driver = DriverManager.getDriver("jdbc:excel:");
		assertFalse(driver.acceptsURL("jdbc:excel://host/a.xlsx"));
		assertFalse(driver.acceptsURL("jdbc:excel:\\a.xlsx"));
		assertFalse(driver.acceptsURL("jdbc:csv:a.csv"));
		assertFalse(driver.acceptsURL(null));
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excel://host/a.xlsx"));
	}

	@Test
	void urlParametersOverridePropertiesAndOtherAddsPairs() throws Exception {
		Properties props = new Properties();
		props.setProperty("Excel File", "/tmp/props.xlsx");
		props.setProperty("ROWSCANDEPTH", "40");
		props.setProperty("Header", "false");
		props.setProperty("Other", "PageSize=50;EmptyTextMode=Null");
		try (Connection conn = DriverManager.getConnection("jdbc:excel:Excel File=\"/tmp/a;b.xlsx\"; header = true ", props)) {
			DbConnectionHandle h = handle(conn);
			assertEquals("/tmp/a;b.xlsx", h.getProperty("ExcelFile"));
			assertEquals("true", h.getProperty("Header"));
			assertEquals("40", h.getProperty("RowScanDepth"));
			assertEquals("ColumnFormat", h.getProperty("typedetectionscheme"));
			assertEquals("50", h.getProperty("pagesize"));
			assertEquals("Null", h.getProperty("EmptyTextMode"));
		}
		SQLException bad = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excel:ExcelFile='/tmp/a.xlsx"));
		assertTrue(bad.getMessage().contains("closing quote"), bad.getMessage());
	}

	@Test
	void propertyInfoListsEverySettingWithItsValue() throws Exception {
		Properties info = new Properties();
		info.setProperty("verbosity", "3");
		info.setProperty("Row Scan Depth", "40");
		info.setProperty("Header", "false");
		DriverPropertyInfo[] props = DriverManager.getDriver("jdbc:excel:")
				.getPropertyInfo("jdbc:excel:ExcelFile=/tmp/a.xlsx;RowScanDepth=7", info);
		Map<String, String> values = new HashMap<>();
		Arrays.stream(props).forEach(p -> values.put(p.name, p.value));
		assertEquals(29, props.length, values.toString());
		assertEquals("/tmp/a.xlsx", values.get("excelfile"));
		assertEquals("7", values.get("rowscandepth"));
		assertEquals("3", values.get("verbosity"));
		assertEquals("false", values.get("header"));
		assertEquals("Vertical", values.get("orientation"));
		assertEquals("allowformula", props[0].name);
		// connect() takes the prefix in any case, and so does getPropertyInfo
		props = DriverManager.getDriver("jdbc:excel:").getPropertyInfo("JDBC:Excel:ExcelFile=/tmp/b.xlsx", info);
		Arrays.stream(props).forEach(p -> values.put(p.name, p.value));
		assertEquals("/tmp/b.xlsx", values.get("excelfile"));
	}

	@Test
	void connectionLifecycleAndMetadata() throws Exception {
		String url = "jdbc:excel:ExcelFile=/tmp/a.xlsx";
		Connection conn = DriverManager.getConnection(url);
		DatabaseMetaData md = conn.getMetaData();
		assertEquals("Example JDBC Driver for Excel 2015", md.getDatabaseProductName());
		assertEquals("15.0.5816", md.getDatabaseProductVersion());
		assertEquals(15, md.getDatabaseMajorVersion());
		assertEquals(url, md.getURL());
		assertTrue(md.isReadOnly());
		assertTrue(md.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY));
		assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
		try (ResultSet rs = md.getCatalogs()) {
			assertTrue(rs.next());
			assertEquals(conn.getCatalog(), rs.getString("TABLE_CAT"));
			assertFalse(rs.next());
		}
		SQLException scroll = assertThrows(SQLException.class,
				() -> conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY));
		assertTrue(scroll.getMessage().contains("TYPE_FORWARD_ONLY"), scroll.getMessage());
		conn.setAutoCommit(false);
		assertTrue(conn.getAutoCommit());
		assertTrue(conn.isValid(0));
		assertFalse(conn.isClosed());
		conn.close();
		conn.close();
		assertTrue(conn.isClosed());
		assertFalse(conn.isValid(0));
	}

	@Test
	void transactionsActOnlyWithSupportTransaction() throws Exception {
		System.setProperty("excel.SupportTransaction", "true");
		try (Connection conn = DriverManager.getConnection("jdbc:excel:ExcelFile=/tmp/a.xlsx")) {
			conn.setAutoCommit(false);
			assertFalse(conn.getAutoCommit());
			conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
			assertTrue(conn.getMetaData().supportsTransactions());
		} finally {
			System.clearProperty("excel.SupportTransaction");
		}
	}

	@Test
	void statementsAreRefusedWithoutALicence() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:excel:ExcelFile=/tmp/a.xlsx")) {
			SQLException e = assertThrows(SQLException.class, conn::createStatement);
			assertTrue(e.getMessage().contains("No valid license"), e.getMessage());
			assertThrows(SQLException.class, () -> conn.prepareStatement("SELECT * FROM Sheet1"));
			assertThrows(SQLException.class, () -> conn.prepareCall("SELECT * FROM Sheet1"));
		}
	}

	@Test
	void logKeepsLinesWithinVerbosityAndSize(@TempDir Path dir) throws Exception {
		File log = dir.resolve("driver.log").toFile();
		try (Connection conn = DriverManager.getConnection("jdbc:excel:Logfile=" + log + ";Verbosity=5")) {
			handle(conn).log("PrepareStatement: [SELECT 1]", 5);
			handle(conn).log("deeper", 6);
		}
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("PrepareStatement: [SELECT 1]"), text);
		assertFalse(text.contains("deeper"), text);
		Files.delete(log.toPath());

		try (Connection conn = DriverManager.getConnection("jdbc:excel:Logfile=" + log + ";Verbosity=1;MaxLogFileSize=300")) {
			handle(conn).log("PrepareStatement: [SELECT 1]", 5);
			assertFalse(log.exists());
			for (int i = 0; i < 10; i++) {
				handle(conn).log("line " + i, 1);
			}
		}
		File[] files = dir.toFile().listFiles();
		assertTrue(files.length > 1, Arrays.toString(files));
		long lines = 0;
		for (File f : files) {
			assertTrue(f.length() <= 300, f + " " + f.length());
			assertTrue(f.getName().startsWith("driver") && f.getName().endsWith(".log"), f.getName());
			try (Stream<String> s = Files.lines(f.toPath())) {
				lines += s.count();
			}
		}
		assertEquals(10, lines);
	}
}
