package TorteBex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The service from just behind its licence check, through a real MySQL client (MariaDB Connector/J). */
class ServiceBaseTest {
	@TempDir
	static Path dir;

	/** Starts a licensed service on a free loopback port; gives the client's URL. */
	private static String serve(String settings) throws Exception {
		int port;
		// The socket only finds a free loopback port and is closed before the service binds it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// The instance initializer marks the service licensed and sets its settings before start.
		new ServiceBase() {
			{
				licensed = true;
				connectionString = settings;
			}
		}.start("mysql://127.0.0.1:" + port);
		return "jdbc:mariadb://127.0.0.1:" + port + "/excel";
	}

	/** A workbook whose Sheet1 holds the header Name, Qty and the rows apple 3 and pear 5. */
	private static Path workbook(String name) throws Exception {
		// Shared strings are 0 Name, 1 Qty, 2 apple, 3 pear; A3 refers to string 3, while B2 and
		// B3 hold the numbers 3 and 5.
		return XlsxFiles.workbook(dir.resolve(name), false, null, new String[] {"Name", "Qty", "apple", "pear"}, new String[0], "Sheet1",
				"<dimension ref=\"A1:B3\"/><sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c></row>"
						+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>2</v></c><c r=\"B2\"><v>3</v></c></row>"
						+ "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>3</v></c><c r=\"B3\"><v>5</v></c></row></sheetData>");
	}

	/** Each row as "Name Qty". */
	private static List<String> rows(Statement st, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString("Name") + " " + rs.getInt("Qty"));
			}
		}
		return rows;
	}

	@Test
	void clientReadsAndChangesTheWorkbook() throws Exception {
		Path file = workbook("rows.xlsx");
		byte[] before = Files.readAllBytes(file);
		// Any user name and password are accepted.
		String url = serve("ExcelFile=" + file);
		try (Connection conn = DriverManager.getConnection(url, "anyone", "any"); Statement st = conn.createStatement()) {
			assertEquals(Arrays.asList("apple 3", "pear 5"), rows(st, "SELECT * FROM Sheet1"));
			assertEquals(1, st.executeUpdate("INSERT INTO Sheet1 (Name, Qty) VALUES ('plum', 7)"));
			// another session's change, made while this one stays open, is kept when this one ends
			try (Connection other = DriverManager.getConnection(url)) {
				assertEquals(1, other.createStatement().executeUpdate("INSERT INTO Sheet1 (Name, Qty) VALUES ('fig', 2)"));
			}
			assertEquals(1, st.executeUpdate("UPDATE Sheet1 SET Qty = 4 WHERE Name = 'apple'"));
			assertEquals(1, st.executeUpdate("DELETE FROM Sheet1 WHERE Name = 'pear'"));
		}
		// The file on disk changes once the writing sessions are closed.
		assertFalse(Arrays.equals(before, Files.readAllBytes(file)));
		try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
			// apple is updated, pear deleted, and plum and fig follow in the order they were
			// inserted.
			assertEquals(Arrays.asList("apple 4", "plum 7", "fig 2"), rows(st, "SELECT Name, Qty FROM Sheet1"));
		}
	}

	@Test
	void sessionStatementsApplyAndErrorsLeaveTheSessionGoing() throws Exception {
		String url = serve("ExcelFile=" + workbook("session.xlsx"));
		// The client's own connect-time SET statements must succeed for the connection to open.
		try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
			// Several assignments in one SET give no result set, and ReadOnly makes the INSERT
			// below fail.
			assertFalse(st.execute("SET NAMES utf8mb4 COLLATE utf8mb4_unicode_ci, @@session.ReadOnly = true"));
			SQLException readOnly = assertThrows(SQLException.class,
					() -> st.executeUpdate("INSERT INTO Sheet1 (Name, Qty) VALUES ('fig', 1)"));
			assertTrue(readOnly.getMessage().contains("read-only"), readOnly.getMessage());
			SQLException syntax = assertThrows(SQLException.class, () -> st.executeQuery("SELEC * FROM Sheet1"));
			assertTrue(syntax.getMessage().contains("Syntax error"), syntax.getMessage());
			// Neither error closes the connection.
			assertTrue(conn.isValid(2));
			// Changing the catalog does not change the workbook that is read.
			conn.setCatalog("other");
			assertEquals(Arrays.asList("apple 3", "pear 5"), rows(st, "SELECT Name, Qty FROM Sheet1"));
		}
		// COM_PING answers with the driver's own check of the workbook.
		try (Connection conn = DriverManager.getConnection(serve("ExcelFile=" + dir.resolve("missing.xlsx")))) {
			// The connection still opens with a missing workbook; only the validity check fails.
			assertFalse(conn.isValid(2));
		}
	}
}
