package TorteBex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The scalar functions of each family (issues [H] and [I]) through a SELECT on a workbook's cells. */
class SqlFunctionsSelectTest {
	@TempDir
	Path dir;

	/**
	 * Row 1 holds headers from shared strings 0 to 4. B2 has style 2 and serial 45322, which is
	 * 2024-01-31. E2 is absent, so Note is null.
	 */
	private static final String SHEET = "<dimension ref=\"A1:E2\"/><sheetData>"
			+ "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c><c r=\"C1\" t=\"s\"><v>2</v></c>"
			+ "<c r=\"D1\" t=\"s\"><v>3</v></c><c r=\"E1\" t=\"s\"><v>4</v></c></row>"
			+ "<row r=\"2\"><c r=\"A2\"><v>1234.5</v></c><c r=\"B2\" s=\"2\"><v>45322</v></c><c r=\"C2\" t=\"s\"><v>5</v></c>"
			+ "<c r=\"D2\" t=\"s\"><v>6</v></c></row></sheetData>";

	private List<String> select(String sql) throws Exception {
		// The shared strings hold the five headers, then the JSON at index 5 and the escaped XML
		// at index 6.
		Path file = XlsxFiles.workbook(dir.resolve("f.xlsx"), false, "", new String[] { "Price", "Born", "Json", "Xml", "Note",
				"{\"a\":{\"n\":[1,2,4.5]}}", "&lt;r&gt;&lt;i&gt;x&lt;/i&gt;&lt;i&gt;y&lt;/i&gt;&lt;/r&gt;" }, new String[0], "Sheet1", SHEET);
		try (Connection c = DriverManager.getConnection("jdbc:excel:ExcelFile=" + file)) {
			ResultSet rs = StatementFactory.createStatement((AbstractConnection) c).executeQuery(sql);
			List<String> out = new ArrayList<>();
			// Only the first data row is read.
			rs.next();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				out.add(rs.getString(i));
			}
			return out;
		}
	}

	@Test
	void eachFamilyComputesFromTheRowsCells() throws Exception {
		// ROUND(1234.5, -1) is 1230, and the JSON sum is 1 + 2 + 4.5. CONCAT drops the null Note.
		assertEquals(List.of("1230", "2024-02-29 00:00:00", "1", "4.5", "7.5", "y", "1,234.5", "none", "x", "n"),
				select("SELECT ROUND(Price, -1), DATEADD(month, 1, Born), DATEPART(quarter, Born), JSON_EXTRACT(Json, '$.a.n[2]'),"
						+ " JSON_SUM(Json, '$.a.n'), XML_EXTRACT(Xml, '/r/i[2]'), FORMAT(Price, 'N1'), ISNULL(Note, 'none'),"
						+ " CONCAT(Note, 'x'), ISNULL(NULL, 'n') FROM Sheet1"));
	}

	@Test
	void aBadArgumentEndsInAnErrorNamingTheFunction() {
		for (String call : new String[] { "SQRT(Json)", "DAY(Json)", "CHAR(256)" }) {
			SQLException e = assertThrows(SQLException.class, () -> select("SELECT " + call + " FROM Sheet1"));
			// The message must carry the function name, the text before the parenthesis.
			assertTrue(e.getMessage().contains(call.substring(0, call.indexOf('('))), e.getMessage());
		}
	}

	@Test
	void worksheetFunctionsGiveNullForANullArgument() throws Exception {
		// A null length makes LEFT null as well.
		assertEquals(Arrays.asList(null, null, null, "A"), select("SELECT DAY(Note), CHAR(NULL), LEFT('abc', Note), CHAR(65) FROM Sheet1"));
	}
}
