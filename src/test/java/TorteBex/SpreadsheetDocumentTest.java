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
		doc = new SpreadsheetDocument(java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ComponentListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("notifyAttr") || method.getName().equals("notifyIndexed") || method.getName().equals("notifyReply")) {
						events.add(method.getName() + " " + args[0] + " " + args[1]);
					}
					return null;
				}), null);
		doc.config("BaseURL=" + service.url());
		doc.setSheetTitle(SpreadsheetServiceStub.TOKEN);
	}

	@AfterEach
	void stop() {
		service.close();
	}

	@Test
	void listsAndLoadsSpreadsheets() {
		String key = service.addSpreadsheet("Budget", 20, 8);
		String key2 = service.addSpreadsheet("Budget 2025", 5, 5);
		doc.refreshSheets();
		assertEquals(2, doc.getSheetList().size());
		assertEquals(List.of("notifyAttr Budget " + key, "notifyAttr Budget 2025 " + key2), events.subList(0, 2));

		doc.loadSpreadsheet("Budget");
		assertEquals(key, doc.config("ID"));
		assertEquals("Budget", doc.config("Title"));
		assertEquals("Stand-in User", doc.config("Author"));
		doc.config("AuthorFormat=2");
		doc.loadSpreadsheet("Budget");
		assertEquals("Stand-in User <user@localhost>", doc.config("Author"));
		assertEquals(1, doc.getSheetCount());
		assertEquals("Sheet1", doc.getCurrentSheetName());
		assertEquals(20, doc.getCurrentRowCount());
		assertEquals(8, doc.getCurrentColumnCount());
		assertTrue(events.contains("notifyIndexed 0 Sheet1"));

		// By id: no title, the ID setting.
		SpreadsheetDocument byId = new SpreadsheetDocument(null, null);
		byId.config("BaseURL=" + service.url());
		byId.setSheetTitle(SpreadsheetServiceStub.TOKEN);
		byId.config("ID=" + key2);
		byId.loadSpreadsheet(null);
		assertEquals("Budget 2025", byId.config("Title"));
		AuthException unknown = assertThrows(AuthException.class, () -> doc.loadSpreadsheet("Nothing"));
		assertEquals(911, unknown.getCode());
		SpreadsheetDocument anonymous = new SpreadsheetDocument(null, null);
		anonymous.config("BaseURL=" + service.url());
		assertEquals(401, assertThrows(AuthException.class, anonymous::refreshSheets).getCode());
	}

	@Test
	void readsAndWritesCellsThroughTheCursor() {
		String key = service.addSpreadsheet("Cells", 30, 6);
		service.setCell(key, 0, 1, 1, "2");
		service.setCell(key, 0, 1, 2, "3");
		service.setCell(key, 0, 23, 5, "far");
		doc.config("PreloadCells=R10xC5");
		doc.loadSpreadsheet("Cells");
		assertEquals("2", doc.getCurrentCellText());
		doc.setCurrentValue("B1");
		assertEquals("3", doc.getCurrentFormula());
		doc.setCurrentValue("E23");
		assertEquals("far", doc.getCurrentStyle());

		doc.setCurrentValue("C1");
		doc.setCurrentFormula("=A1+B1");
		doc.setCurrentValue("F30");
		doc.setCurrentFormula("last");
		doc.saveChanges();
		assertEquals("=A1+B1", service.getCell(key, 0, 1, 3));
		assertEquals("last", service.getCell(key, 0, 30, 6));
		doc.setCurrentValue("C1");
		assertEquals("5", doc.getCurrentStyle());
		assertEquals("=A1+B1", doc.getCurrentCellText());
		assertFalse(doc.config("CellLastUpdatedTime").isEmpty());

		// Someone else changes A1 after it was read: the batch item is refused and reported.
		service.setCell(key, 0, 1, 1, "7");
		doc.setCurrentValue("A1");
		doc.setCurrentFormula("9");
		AuthException conflict = assertThrows(AuthException.class, doc::saveChanges);
		assertEquals(915, conflict.getCode());
		assertTrue(events.stream().anyMatch(e -> e.startsWith("notifyReply 633")));
		assertEquals("7", service.getCell(key, 0, 1, 1));

		assertEquals(913, assertThrows(AuthException.class, () -> doc.config("PreloadCells=R5xC5")).getCode() - 1);
		assertEquals(918, assertThrows(CellException.class, () -> doc.setCurrentValue("Z99")).getCode());
	}
}
