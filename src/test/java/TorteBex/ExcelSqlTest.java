package TorteBex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SQL through the JDBC interfaces. The licence check refuses createStatement, so statements come
 * from StatementFactory, the line right after the check, as ExcelConnection takes them.
 */
class ExcelSqlTest {
	@TempDir
	Path dir;

	private Connection connect(Path file, String settings) throws SQLException {
		return DriverManager.getConnection("jdbc:excel:ExcelFile=" + file + settings);
	}

	private static Statement statement(Connection c) throws SQLException {
		return StatementFactory.createStatement((AbstractConnection) c);
	}

	private static List<String> rows(ResultSet rs) throws SQLException {
		List<String> out = new ArrayList<>();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i <= n; i++) {
				b.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			out.add(b.toString());
		}
		return out;
	}

	private List<String> select(Path file, String sql) throws SQLException {
		try (Connection c = connect(file, "")) {
			return rows(statement(c).executeQuery(sql));
		}
	}

	@Test
	void selectFiltersSortsLimitsAndProjects() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, ";Other=PageSize=1")) {
			ResultSet all = statement(c).executeQuery("SELECT * FROM [Sheet1]");
			assertEquals("RowId", all.getMetaData().getColumnName(1));
			assertEquals(Types.DOUBLE, all.getMetaData().getColumnType(3));
			assertEquals(List.of("2|Ann|30.0|2024-01-01T00:00:00.0", "3|Bob|25.0|2023-03-15T00:00:00.0", "4|Cy|41.0|null"), rows(all));
		}
		assertEquals(List.of("Cy|41.0", "Ann|30.0"),
				select(file, "SELECT Name AS who, Age FROM Sheet1 WHERE (Age > 26 OR Name = 'Bob') AND WHO <> 'Bob' ORDER BY Age DESC"));
		assertEquals(List.of("Bob", "Cy"), select(file, "SELECT Name FROM Sheet1 WHERE RowId >= 3 ORDER BY \"Name\""));
		assertEquals(List.of("CY|41.0", "BOB|25.0", "ANN|30.0"), select(file, "SELECT UPPER(Name) AS U, Age FROM Sheet1 ORDER BY U DESC"));
		assertEquals(List.of("Bob|625", "Ann|900", "Cy|1681"), select(file, "SELECT Name, SQUARE(Age) AS S FROM Sheet1 ORDER BY S"));
		assertEquals(List.of("Bob"), select(file, "SELECT Name FROM Sheet1 ORDER BY Age LIMIT 1"));
		assertEquals(List.of("Ann"), select(file, "SELECT Name FROM Sheet1 ORDER BY Age LIMIT 1 OFFSET 1"));
		assertEquals(List.of("Ann", "Cy"), select(file, "SELECT Name FROM Sheet1 WHERE RowId <> 3"));
		assertEquals(List.of("Ann|30.0"), select(file, "SELECT Name, Age FROM Sheet1#A1:B2"));
		assertEquals(List.of("30.0", "25.0", "41.0"), select(file, "SELECT Age FROM Ages"));
		assertEquals(List.of("ANN|An|Ann3"), select(file, "SELECT UPPER(Name), LEFT(Name, 2), CONCAT(Name, '3') FROM Sheet1 WHERE RowId = 2"));
	}

	@Test
	void insertUpdateAndDeleteChangeTheWorkbook() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, "")) {
			Statement s = statement(c);
			assertEquals(1, s.executeUpdate("INSERT INTO Sheet1 (Name, Age) VALUES ('Dee', 52)"));
			ResultSet keys = s.getGeneratedKeys();
			assertTrue(keys.next());
			assertEquals(5, keys.getInt("RowId"));
			assertEquals(2, s.executeUpdate("UPDATE Sheet1 SET Age = 20 WHERE Age < 35"));
			assertEquals(1, s.executeUpdate("DELETE FROM Sheet1 WHERE Name = 'Cy'"));
			assertEquals(0, s.executeUpdate("DELETE FROM Sheet1 WHERE Name = 'Nobody'"));
		}
		assertEquals(List.of("Ann|20.0", "Bob|20.0", "Dee|52.0"), select(file, "SELECT Name, Age FROM Sheet1"));
		try (Connection c = connect(file, "")) {
			assertEquals(3, statement(c).executeUpdate("DELETE FROM Sheet1"));
		}
		assertEquals(List.of(), select(file, "SELECT Name FROM Sheet1"));
	}

	@Test
	void preparedStatementsBindParameters() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, "")) {
			PreparedStatement insert = StatementFactory.prepareStatement("INSERT INTO Sheet1 (Name, Age) VALUES (?, ?)", (AbstractConnection) c);
			insert.setString(1, "O'Neil");
			insert.setInt(2, 33);
			assertEquals(1, insert.executeUpdate());
			PreparedStatement query = StatementFactory.prepareStatement("SELECT Name FROM Sheet1 WHERE Age > ? AND Name <> ?", (AbstractConnection) c);
			query.setInt(1, 29);
			query.setString(2, "Cy");
			assertEquals(List.of("Ann", "O'Neil"), rows(query.executeQuery()));
		}
	}

	@Test
	void setChangesAConnectionSetting() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, "")) {
			Statement s = statement(c);
			assertEquals(0, s.executeUpdate("SET ReadOnly = true"));
			assertEquals("true", ((AbstractConnection) c).internalConnection.getProperty("readonly"));
			s.executeUpdate("SET ONE_SHOT Verbosity = 3");
			assertEquals("3", ((AbstractConnection) c).internalConnection.getProperty("Verbosity"));
			SQLException refused = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Sheet1"));
			assertTrue(refused.getMessage().contains("read-only"), refused.getMessage());
		}
	}

	@Test
	void readsASheetWithoutADimensionElement() throws Exception {
		Path file = XlsxFiles.workbook(dir.resolve("nodim.xlsx"), false, null, new String[] { "Name", "Ann" }, new String[0], "S",
				"<sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row><row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c></row></sheetData>");
		assertEquals(List.of("Ann"), select(file, "SELECT Name FROM S"));
	}

	@Test
	void generalColumnsAreTypedFromTheirCells() throws Exception {
		// Name has the General code (xf 5), Age the built-in General (xf 0); a date format (xf 1) stays a date
		Path file = XlsxFiles.workbook(dir.resolve("general.xlsx"), false, null, new String[] { "Name", "Age", "Born", "Ann", "Bob", "Cyd" },
				new String[0], "People", "<cols><col min=\"1\" max=\"1\" style=\"5\"/><col min=\"2\" max=\"2\" style=\"0\"/>"
						+ "<col min=\"3\" max=\"3\" style=\"1\"/></cols><sheetData>"
						+ "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c><c r=\"C1\" t=\"s\"><v>2</v></c></row>"
						+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>3</v></c><c r=\"B2\"><v>31</v></c></row>"
						+ "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>4</v></c><c r=\"B3\"><v>42</v></c></row>"
						+ "<row r=\"4\"><c r=\"A4\" t=\"s\"><v>5</v></c><c r=\"B4\"><v>7</v></c></row></sheetData>");
		try (Connection c = connect(file, "")) {
			ResultSet columns = c.getMetaData().getColumns(null, null, "People", "%");
			List<String> found = new ArrayList<>();
			while (columns.next()) {
				found.add(columns.getString("COLUMN_NAME") + ":" + columns.getInt("DATA_TYPE"));
			}
			assertEquals(List.of("RowId:4", "Name:12", "Age:8", "Born:93"), found);
		}
		assertEquals(List.of("Ann|31.0", "Bob|42.0"), select(file, "SELECT Name, Age FROM People WHERE Age > 30 ORDER BY Age"));
	}

	@Test
	void metadataListsTablesColumnsAndKeys() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, ";Tables=Sheet1,Ages")) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(List.of("Ages", "Sheet1"), tableNames(md.getTables(null, null, "%", null)));
			assertEquals(List.of("Sheet1"), tableNames(md.getTables(null, null, "sheet_", new String[] { "TABLE" })));
			ResultSet columns = md.getColumns(null, null, "Sheet1", "%");
			List<String> found = new ArrayList<>();
			while (columns.next()) {
				found.add(columns.getString("COLUMN_NAME") + ":" + columns.getInt("DATA_TYPE"));
			}
			assertEquals(List.of("RowId:4", "Name:12", "Age:8", "Born:93"), found);
			ResultSet keys = md.getPrimaryKeys(null, null, "Sheet1");
			assertTrue(keys.next());
			assertEquals("RowId", keys.getString("COLUMN_NAME"));
		}
	}

	private static List<String> tableNames(ResultSet rs) throws SQLException {
		List<String> names = new ArrayList<>();
		while (rs.next()) {
			names.add(rs.getString("TABLE_NAME"));
		}
		names.sort(null);
		return names;
	}

	@Test
	void closingTheConnectionSavesBufferedChanges() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		Connection c = connect(file, "");
		statement(c).executeUpdate("UPDATE Sheet1 SET Name = 'Anne' WHERE RowId = 2");
		try (Connection other = connect(file, "")) {
			assertEquals(List.of("Ann"), rows(statement(other).executeQuery("SELECT Name FROM Sheet1 WHERE RowId = 2")));
		}
		c.close();
		c.close();
		assertEquals(List.of("Anne"), select(file, "SELECT Name FROM Sheet1 WHERE RowId = 2"));
	}

	@Test
	void errorsEndInSqlExceptionsWithTheEnginesMessage() throws Exception {
		Path file = ExcelOperationsTest.people(dir);
		try (Connection c = connect(file, "")) {
			Statement s = statement(c);
			String[][] cases = {
					{ "SELEC * FROM Sheet1", "unknown statement" },
					{ "SELECT * FROM", "unexpected end" },
					{ "SELECT Name FROM Sheet1 WHERE Age ~ 3", "unknown operator" },
					{ "SELECT Name FROM Sheet1 extra words", "near extra" },
					{ "INSERT INTO Sheet1 (Name, Age) VALUES ('x')", "2 columns are given 1 values" },
					{ "SELECT Name FROM 'Sheet1'", "name was expected" },
					{ "SELECT * FROM Nope", "Sheet is invalid: Nope" },
					{ "SELECT Nope FROM Sheet1", "no column named [Nope]" },
					{ "SELECT NOSUCH(Name) FROM Sheet1", "does not exist" },
					{ "SELECT Name FROM Sheet1 WHERE Name = ?", "No value is bound" },
			};
			for (String[] test : cases) {
				SQLException e = assertThrows(SQLException.class, () -> s.executeQuery(test[0]), test[0]);
				assertTrue(e.getMessage().contains(test[1]), test[0] + ": " + e.getMessage());
			}
		}
		try (Connection c = connect(file, ";SupportEnhancedSQL=false")) {
			SQLException e = assertThrows(SQLException.class, () -> statement(c).executeQuery("SELECT * FROM Sheet1 WHERE Age > 1"));
			assertTrue(e.getMessage().contains("SupportEnhancedSQL"), e.getMessage());
		}
		Path notes = java.nio.file.Files.writeString(dir.resolve("notes.xlsx"), "just notes");
		SQLException e = assertThrows(SQLException.class, () -> select(notes, "SELECT * FROM Sheet1"));
		assertTrue(e.getMessage().contains("is not an .xlsx workbook"), e.getMessage());
	}

	/** CellRange gives each statement its own rowid range, also when one instance serves both. */
	@Test
	void cellRangeFollowsEachStatementsRowIds() throws Exception {
		CellRangeCriteriaFormula f = new CellRangeCriteriaFormula();
		String[][] cases = { { "RowId >= 3", "#A3:**" }, { "RowId < 5", "#A1:*4" }, { "Name = 'x'", "" } };
		for (String[] c : cases) {
			SqlQuery q = new SqlQuery(SqlStatement.parse("SELECT * FROM Sheet1 WHERE " + c[0]), null, null);
			assertEquals(c[1], f.evaluateFormula("CellRange", new FormulaContext(q, null, null)), c[0]);
		}
	}
}
