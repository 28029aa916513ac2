package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.SpreadsheetServiceStub;

/** The spreadsheet component against the stand-in service. */
class SpreadsheetDocumentTest {
	private SpreadsheetServiceStub service;
	private SpreadsheetDocument doc;
	private final List<String> events = new ArrayList<String>();

	@TempDir
	Path dir;

	@BeforeEach
	void start() throws Exception {
		service = new SpreadsheetServiceStub(0);
		// The proxy records only the three notify calls, as "method first-argument
		// second-argument". Every other listener call returns null.
		doc = new SpreadsheetDocument(java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ComponentListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("notifySpreadsheet") || method.getName().equals("notifyWorksheet") || method.getName().equals("notifyError")) {
						events.add(method.getName() + " " + args[0] + " " + args[1]);
					}
					return null;
				}), null);
		doc.config("BaseURL=" + service.url());
		doc.setAuthToken(SpreadsheetServiceStub.TOKEN);
	}

	@AfterEach
	void stop() {
		service.close();
	}

	@Test
	void listsAndLoadsSpreadsheets() {
		String key = service.addSpreadsheet("Budget", 20, 8);
		String key2 = service.addSpreadsheet("Budget 2025", 5, 5);
		doc.refreshSpreadsheets();
		assertEquals(2, doc.getSpreadsheetList().size());
		// Events arrive in listing order as "notifySpreadsheet title key".
		assertEquals(List.of("notifySpreadsheet Budget " + key, "notifySpreadsheet Budget 2025 " + key2), events.subList(0, 2));

		doc.loadSpreadsheet("Budget");
		assertEquals(key, doc.config("ID"));
		assertEquals("Budget", doc.config("Title"));
		assertEquals("Stand-in User", doc.config("Author"));
		doc.config("AuthorFormat=2");
		// Loaded again so that Author is read with format 2, which appends the address in angle
		// brackets.
		doc.loadSpreadsheet("Budget");
		assertEquals("Stand-in User <user@localhost>", doc.config("Author"));
		assertEquals(1, doc.getSheetCount());
		assertEquals("Sheet1", doc.getCurrentSheetName());
		assertEquals(20, doc.getCurrentRowCount());
		assertEquals(8, doc.getCurrentColumnCount());
		assertTrue(events.contains("notifyWorksheet 0 Sheet1"));

		// By id: no title, the ID setting.
		SpreadsheetDocument byId = new SpreadsheetDocument(null, null);
		byId.config("BaseURL=" + service.url());
		byId.setAuthToken(SpreadsheetServiceStub.TOKEN);
		byId.config("ID=" + key2);
		// A null title makes the load use the ID setting.
		byId.loadSpreadsheet(null);
		assertEquals("Budget 2025", byId.config("Title"));
		// No title match gives 911. Two matches give 911 as well, as the Twin case below shows.
		SpreadsheetException unknown = assertThrows(SpreadsheetException.class, () -> doc.loadSpreadsheet("Nothing"));
		assertEquals(911, unknown.getCode());
		SpreadsheetDocument anonymous = new SpreadsheetDocument(null, null);
		anonymous.config("BaseURL=" + service.url());
		assertEquals(401, assertThrows(SpreadsheetException.class, anonymous::refreshSpreadsheets).getCode());
	}

	@Test
	void readsAndWritesCellsThroughTheCursor() {
		String key = service.addSpreadsheet("Cells", 30, 6);
		service.setCell(key, 0, 1, 1, "2");
		service.setCell(key, 0, 1, 2, "3");
		service.setCell(key, 0, 23, 5, "far");
		// Zero or negative sizes are refused with 913. The default block is R10xC5.
		assertEquals(913, assertThrows(SpreadsheetException.class, () -> doc.config("PreloadCells=R-1xC5")).getCode());
		assertEquals(913, assertThrows(SpreadsheetException.class, () -> doc.config("PreloadCells=R0xC5")).getCode());
		assertEquals("R10xC5", doc.config("PreloadCells"));
		doc.loadSpreadsheet("Cells");
		// After a load the cursor is on A1.
		assertEquals("2", doc.getCurrentCellText());
		doc.setCurrentCell("B1");
		assertEquals("3", doc.getCurrentNumericValue());
		doc.setCurrentCell("E23");
		// E23 lies outside the R10xC5 block but is still read.
		assertEquals("far", doc.getCurrentValue());

		doc.setCurrentCell("C1");
		doc.setCurrentCellText("=A1+B1");
		doc.setCurrentCell("F30");
		doc.setCurrentCellText("last");
		doc.saveChanges();
		// The arguments are key, 0-based sheet index, 1-based row, 1-based column and value. So
		// (1, 3) is C1.
		assertEquals("=A1+B1", service.getCell(key, 0, 1, 3));
		assertEquals("last", service.getCell(key, 0, 30, 6));
		doc.setCurrentCell("C1");
		// After the save, C1's value is 5, from A1 (2) plus B1 (3), while its text keeps the
		// formula.
		assertEquals("5", doc.getCurrentValue());
		assertEquals("=A1+B1", doc.getCurrentCellText());
		assertFalse(doc.config("CellLastUpdatedTime").isEmpty());

		// Someone else changes A1 after it was read: the batch item is refused and reported.
		service.setCell(key, 0, 1, 1, "7");
		doc.setCurrentCell("A1");
		doc.setCurrentCellText("9");
		// The refused item gives 915 and a notifyError 633 event, and the service keeps its own
		// value.
		SpreadsheetException conflict = assertThrows(SpreadsheetException.class, doc::saveChanges);
		assertEquals(915, conflict.getCode());
		assertTrue(events.stream().anyMatch(e -> e.startsWith("notifyError 633")));
		assertEquals("7", service.getCell(key, 0, 1, 1));

		// After the load, changing PreloadCells is refused with 914.
		assertEquals(914, assertThrows(SpreadsheetException.class, () -> doc.config("PreloadCells=R5xC5")).getCode());
		// Z99 is outside the 30x6 sheet, so the cursor move fails with CellException 918.
		assertEquals(918, assertThrows(CellException.class, () -> doc.setCurrentCell("Z99")).getCode());
	}

	@Test
	void changesWorksheetsRowsAndColumns() {
		String key = rowsNamedByNumber("Layout");
		doc.config("PreloadCells=R5xC4");
		doc.loadSpreadsheet("Layout");
		doc.addSheet("Extra", 3, 2);
		doc.setCurrentSheetIndex(1);
		doc.setCurrentSheetName("Renamed");
		// sheetTitles lists each sheet as "title rowsxcolumns".
		assertEquals(List.of("Sheet1 12x4", "Renamed 3x2"), service.sheetTitles(key));
		doc.deleteSheet();
		// Deleting sheet 1 moves the cursor to sheet 0. Deleting the only remaining sheet gives
		// 916.
		assertEquals(0, doc.getCurrentSheetIndex());
		assertEquals(List.of("Sheet1 12x4"), service.sheetTitles(key));
		assertEquals(916, assertThrows(SpreadsheetException.class, doc::deleteSheet).getCode());

		doc.appendRows(3);
		doc.appendColumns(2);
		assertEquals(List.of("Sheet1 15x6"), service.sheetTitles(key));
		doc.setCurrentCell("A3");
		// Rows 3 and 4 (r3 and r4) are removed, so r5 moves up to row 3 and the 15 rows become 13.
		doc.deleteRows(2, 2);
		assertEquals("r5", service.getCell(key, 0, 3, 1));
		assertEquals(13, doc.getCurrentRowCount());
		doc.setCurrentCell("A3");
		assertEquals("r5", doc.getCurrentCellText());
		// The block of the deleted rows is read again, so an edit there is written back.
		doc.setCurrentCellText("third");
		doc.deleteColumns(2);
		// saveChanges is never called here; the pending edit reaches the service through
		// deleteColumns.
		assertEquals("third", service.getCell(key, 0, 3, 1));
		assertEquals(List.of("Sheet1 13x4"), service.sheetTitles(key));
		assertEquals(4, doc.getCurrentColumnCount());
		// deleteRows(0, 1) is refused with 917.
		assertEquals(917, assertThrows(SpreadsheetException.class, () -> doc.deleteRows(0, 1)).getCode());
	}

	/** A 12x4 spreadsheet whose column A holds r1 to r12. */
	private String rowsNamedByNumber(String title) {
		String key = service.addSpreadsheet(title, 12, 4);
		for (int r = 1; r <= 12; r++) {
			service.setCell(key, 0, r, 1, "r" + r);
		}
		return key;
	}

	@Test
	void keepsAnEditWhenAnotherBlockIsLoadedBeforeTheSave() {
		String key = service.addSpreadsheet("Edits", 30, 6);
		doc.loadSpreadsheet("Edits");
		doc.setCurrentCell("B2");
		doc.setCurrentCellText("edited");
		// A25 lies outside the first preload block, so moving there loads another block.
		doc.setCurrentCell("A25");
		doc.saveChanges();
		assertEquals("edited", service.getCell(key, 0, 2, 2));
	}

	@Test
	void deletesRowsWithPreloadingOff() {
		String key = rowsNamedByNumber("Plain");
		// R0xC0 is accepted, unlike R0xC5, and turns preloading off.
		doc.config("PreloadCells=R0xC0");
		doc.loadSpreadsheet("Plain");
		doc.deleteRows(2, 2);
		assertEquals("r5", service.getCell(key, 0, 3, 1));
		assertEquals(10, doc.getCurrentRowCount());
	}

	@Test
	void createsCopiesExportsAndDeletesSpreadsheets() throws Exception {
		String key = service.addSpreadsheet("Source", 5, 3);
		service.setCell(key, 0, 1, 1, "hello");
		service.setCell(key, 0, 2, 1, "=SUM(B1:B2)+1");
		service.setCell(key, 0, 1, 2, "4");
		doc.createSpreadsheet("Blank");
		assertEquals("Blank", doc.config("Title"));
		// A new blank spreadsheet has 100 rows.
		assertEquals(100, doc.getCurrentRowCount());
		doc.setSourceId(key);
		// With a source id set, the new spreadsheet is a copy of that key and is loaded, with the
		// cursor on A1.
		doc.createSpreadsheet("Copy");
		assertEquals("hello", doc.getCurrentCellText());

		Path file = dir.resolve("copy.xlsx");
		doc.downloadSpreadsheet("Copy", file.toString());
		try (ZipFile zip = new ZipFile(file.toFile())) {
			String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), "UTF-8");
			// The export holds A1 as inline text and the computed formula value: B1 (4) plus empty
			// B2, plus 1, gives 5.
			assertTrue(sheet.contains("<t>hello</t>") && sheet.contains("<v>5</v>"), sheet);
		}

		doc.deleteSpreadsheet("Blank");
		assertEquals(List.of("Source", "Copy"), service.titles());
		service.addSpreadsheet("Twin", 1, 1);
		service.addSpreadsheet("Twin", 1, 1);
		SpreadsheetException twins = assertThrows(SpreadsheetException.class, () -> doc.deleteSpreadsheet("Twin"));
		assertEquals(911, twins.getCode());
		// Nothing is deleted when the title is ambiguous, so Source, Copy and both Twins remain.
		assertEquals(4, service.titles().size());
	}

	@Test
	void logsRawTrafficOfBothClients() throws Exception {
		service.addSpreadsheet("Logged", 2, 2);
		doc.config("LogRawData=true");
		doc.refreshSpreadsheets();
		doc.downloadSpreadsheet("Logged", dir.resolve("l.xlsx").toString());
		// The request log gathers the traffic of both the feeds and the drive clients.
		String sent = doc.config("RawRequest");
		String received = doc.config("RawResponse");
		assertTrue(sent.startsWith("GET " + service.url() + "/feeds/spreadsheets/private/full HTTP/1.1"), sent);
		assertTrue(sent.contains("GET " + service.url() + "/drive/v2/files?q=title%20%3D%20%27Logged%27"), sent);
		assertTrue(received.contains("<title>Logged</title>") && received.contains("\"modifiedDate\""), received);
		doc.config("LogRawData=false");
		doc.refreshSpreadsheets();
		// With logging off, the log is neither cleared nor extended.
		assertEquals(sent, doc.config("RawRequest"));
	}
}
