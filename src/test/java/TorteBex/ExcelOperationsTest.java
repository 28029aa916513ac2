package TorteBex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Each Excel operation run through ExcelOperationExecutor.execute, as the SQL engine runs it. */
class ExcelOperationsTest {
	@TempDir
	Path dir;

	static final String PEOPLE = "<dimension ref=\"A1:C4\"/><sheetData>"
			+ "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c><c r=\"C1\" t=\"s\"><v>2</v></c></row>"
			+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>3</v></c><c r=\"B2\"><v>30</v></c><c r=\"C2\" s=\"2\"><v>45292</v></c></row>"
			+ "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>4</v></c><c r=\"B3\"><v>25</v></c><c r=\"C3\" s=\"2\"><v>45000</v></c></row>"
			+ "<row r=\"4\"><c r=\"A4\" t=\"s\"><v>5</v></c><c r=\"B4\"><v>41</v></c></row></sheetData>";

	/** Name/Age/Born on Sheet1, an empty Sheet2, and the defined name Ages = Sheet1!$B$1:$B$4. */
	static Path people(Path dir) throws Exception {
		return XlsxFiles.workbook(dir.resolve("people.xlsx"), false, "<definedName name=\"Ages\">Sheet1!$B$1:$B$4</definedName>",
				new String[] { "Name", "Age", "Born", "Ann", "Bob", "Cy" }, new String[0], "Sheet1", PEOPLE, "Sheet2", "<sheetData/>");
	}

	private ValueItem connection;
	private int handle;

	private List<ValueItem> run(String operation, String table, String rowId, String... input) {
		ValueItem in = Items.create();
		for (int i = 0; i < input.length; i += 2) {
			in.setValue(input[i], input[i + 1]);
		}
		ValueItem query = Items.create();
		query.setValue("table", table);
		ValueItem settings = connection;
		LanguageContext items = name -> name.equals("_connection") ? settings : name.equals("_query") ? query : null;
		OperationContext context = new OperationContext(in, items, null);
		context.setParam("operation", operation);
		context.setParam("Table", table);
		context.setParam("TableName", table);
		context.setParam("RowId", rowId);
		new ExcelOperationExecutor().execute(context);
		return context.getRows();
	}

	private void connect(Path file, String... settings) {
		connection = Items.create();
		connection.setValue("ExcelFile", file.toString());
		connection.setValue("_hashcode", "ops" + (++handle));
		connection.setValue("Orientation", "Vertical");
		connection.setValue("Header", "true");
		for (int i = 0; i < settings.length; i += 2) {
			connection.setValue(settings[i], settings[i + 1]);
		}
	}

	private static List<String> column(List<ValueItem> rows, String name) {
		List<String> values = new ArrayList<String>();
		for (ValueItem row : rows) {
			values.add(row.getValue(name));
		}
		return values;
	}

	private static String cell(Path file, String sheet, String ref) {
		Workbook workbook = new Workbook(null);
		workbook.open(file.toString());
		for (int i = 0; i < workbook.getSheetCount(); i++) {
			workbook.selectSheet(i);
			if (workbook.getSheetName().equals(sheet)) {
				break;
			}
		}
		workbook.selectCell(ref);
		return workbook.getValue();
	}

	@Test
	void getTablesListsSheetsAndDefinedNames() throws Exception {
		connect(people(dir));
		assertEquals(List.of("Sheet1", "Sheet2", "Ages"), column(run("gettables", null, null), "tablename"));
	}

	@Test
	void getColumnsDescribesTheSheet() throws Exception {
		Path file = people(dir);
		connect(file, "TypeDetectionScheme", "RowScan", "RowScanDepth", "5");
		List<ValueItem> columns = run("GetColumns", "Sheet1", null);
		assertEquals(List.of("RowId", "Name", "Age", "Born"), column(columns, "ColumnName"));
		assertEquals(List.of("RowId", "A", "B", "C"), column(columns, "InternalColumnName"));
		assertEquals(List.of("int", "string", "double", "datetime"), column(columns, "SystemDataType"));
		assertEquals("true", columns.get(0).getValue("IsKey"));

		connect(file, "Header", "false", "TypeDetectionScheme", "None");
		assertEquals(List.of("RowId", "A", "B", "C"), column(run("GetColumns", "Sheet1", null), "ColumnName"));
		assertEquals(List.of("int", "string", "string", "string"), column(run("GetColumns", "Sheet1", null), "SystemDataType"));

		connect(file, "Header", "true", "Orientation", "Horizontal");
		assertEquals(List.of("RowId", "Name", "Ann", "Bob", "Cy"), column(run("GetColumns", "Sheet1", null), "ColumnName"));

		// Header and Orientation left unset take their defaults, true and Vertical.
		connect(file, "Header", "", "Orientation", "");
		assertEquals(List.of("RowId", "Name", "Age", "Born"), column(run("GetColumns", "Sheet1", null), "ColumnName"));
		assertEquals(List.of("Ann", "Bob", "Cy"), column(run("QueryData", "Sheet1", null), "a"));
	}

	@Test
	void queryDataReadsRowsInPagesAndRanges() throws Exception {
		connect(people(dir), "PageSize", "2", "NullValueMode", "ReadAsEmpty");
		List<ValueItem> first = run("QueryData", "Sheet1", null);
		assertEquals(List.of("2", "3"), column(first, "rowid"));
		assertEquals(List.of("Ann", "Bob"), column(first, "a"));
		String next = first.get(1).getValue("rows@next");
		List<ValueItem> second = run("QueryData", "Sheet1", null, "rows@next", next);
		assertEquals(List.of("4"), column(second, "rowid"));
		assertEquals("41.0", second.get(0).getValue("b"));
		assertEquals("", second.get(0).getValue("c"));
		assertNull(second.get(0).getValue("rows@next"));
		assertEquals("2024-01-01T00:00:00.0", first.get(0).getValue("c"));

		connect(people(dir), "NullValueMode", "ReadAsNull");
		List<ValueItem> ranged = run("QueryData", "Sheet1#A1:B3", null);
		assertEquals(List.of("Ann", "Bob"), column(ranged, "a"));
		assertNull(ranged.get(0).getValue("c"));
		ranged = run("QueryData", "Sheet1", null);
		assertNull(ranged.get(2).getValue("c"));
	}

	@Test
	void appendUpdateAndDeleteRowsSaveAtOnceWithoutBuffering() throws Exception {
		Path file = people(dir);
		connect(file, "BufferChanges", "false");
		List<ValueItem> appended = run("AppendRow", "Sheet1", null, "A", "Dee", "B", "52");
		assertEquals("5", appended.get(0).getValue("RowId"));
		assertEquals("Dee", cell(file, "Sheet1", "A5"));
		assertEquals("52", cell(file, "Sheet1", "B5"));

		run("UpdateRow", "Sheet1", "3", "B", "26");
		assertEquals("26", cell(file, "Sheet1", "B3"));
		assertEquals("Bob", cell(file, "Sheet1", "A3"));

		run("DeleteRow", "Sheet1", "2");
		assertEquals("Bob", cell(file, "Sheet1", "A2"));
		assertEquals("Dee", cell(file, "Sheet1", "A4"));
		assertThrows(EncodingException.class, () -> run("DeleteRow", "Sheet1", "0"));
	}

	@Test
	void bufferedChangesAreSavedWhenTheWorkbookCloses() throws Exception {
		Path file = people(dir);
		connect(file, "BufferChanges", "true");
		run("UpdateRow", "Sheet1", "2", "A", "Anne");
		assertEquals("Ann", cell(file, "Sheet1", "A2"));
		assertEquals(List.of("Anne", "Bob", "Cy"), column(run("QueryData", "Sheet1", null), "a"));
		new ExcelConnector().closeWorkbooks("ops" + handle);
		assertEquals("Anne", cell(file, "Sheet1", "A2"));
	}

	/** Date cells formatted on several threads at once: each thread gets its own dates back. */
	@Test
	void formatsDatesOnSeveralThreadsAtOnce() throws Exception {
		ExcelConnector connector = new ExcelConnector();
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Set<String>>> seen = new ArrayList<Future<Set<String>>>();
		for (String day : new String[] { "45292", "45000.5", "1", "60000.25" }) {
			seen.add(pool.submit(() -> {
				Set<String> out = new HashSet<String>();
				for (int i = 0; i < 20000; i++) {
					out.add(connector.formatValue(day, ExcelConnector.DataType.DateTime, false));
				}
				return out;
			}));
		}
		pool.shutdown();
		assertEquals(Set.of("2024-01-01T00:00:00.0"), seen.get(0).get());
		assertEquals(Set.of("2023-03-15T12:00:00.0"), seen.get(1).get());
		assertEquals(Set.of("1900-01-01T00:00:00.0"), seen.get(2).get());
		assertEquals(Set.of("2064-04-08T06:00:00.0"), seen.get(3).get());
	}

	/** getdeleted through the driver's operation path: the Excel operations have none, so the executor's answer is the error. */
	@Test
	void getDeletedReportsWhatTheOperationAnswers() throws Exception {
		Path file = people(dir);
		ValueItem in = Items.create();
		in.setValue("param:table", "Sheet1");
		Parameters params = new Parameters(in, new OperationContext(Items.create(), null, null), row -> { });
		ExcelCheckedException e = assertThrows(ExcelCheckedException.class,
				() -> GetDeletedOperation.runGetDeleted(new ConnectionContainer(), params, "jdbc:excel:ExcelFile=" + file));
		assertEquals("getdeleted", e.getSource());
		assertEquals("The operation [getdeleted] is not supported.", e.getMessage());
	}
}
