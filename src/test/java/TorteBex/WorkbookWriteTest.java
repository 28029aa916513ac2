package TorteBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests for editing, inserting, saving and reopening workbooks.
 */
class WorkbookWriteTest {
    @TempDir
    Path dir;

    /**
     * Extra parts: sheet rels that link comments1.xml, which holds the note "note" on B2.
     */
    static final String[] COMMENT_PARTS = {
        "xl/worksheets/_rels/sheet1.xml.rels", XlsxFiles.rels("rId1", XlsxFiles.REL + "comments", "../comments1.xml"),
        "xl/comments1.xml", "<comments " + XlsxFiles.NS + "><authors><author>Ann</author></authors><commentList>"
            + "<comment ref=\"B2\" authorId=\"0\"><text><t>note</t></text></comment></commentList></comments>" };

    Workbook open(boolean date1904, String sheet) throws Exception {
        // Shared string 0 is "head", so cells typed "s" with value 0 read back as it.
        Path f = XlsxFiles.workbook(dir.resolve("in.xlsx"), date1904, null, new String[] { "head" }, COMMENT_PARTS, "Sheet1", sheet);
        Workbook wb = new Workbook("");
        wb.open(f.toString());
        wb.ensureLoaded();
        return wb;
    }

    /**
     * A value starting with "=" is set as a formula without the "=", and no type is set for it.
     */
    static void set(Workbook wb, String cell, int type, String value) {
        wb.selectCell(cell);
        if (value.startsWith("=")) {
            wb.setCellFormula(value.substring(1));
        } else {
            wb.setCellType(type);
            wb.setCellValue(value);
        }
    }

    static String value(Workbook wb, String cell) {
        wb.selectCell(cell);
        return wb.getValue();
    }

    @Test
    void setsValuesOfEachType() throws Exception {
        // Each case runs under both date systems, since dates are stored as serials.
        for (boolean date1904 : new boolean[] { false, true }) {
            Workbook wb = open(date1904, "<sheetData/>");
            assertTrue(wb.isReadOnly());
            set(wb, "A1", 0, "x < y & z");
            set(wb, "B1", 1, "12.25");
            set(wb, "C1", 2, "true");
            set(wb, "D1", 1, "1/1/2024");
            set(wb, "E1", 1, "=B1*2");
            // Any cell edit ends the read-only state.
            assertFalse(wb.isReadOnly());
            // E1's value is only computed by recalculate: 12.25 * 2 = 24.5.
            wb.recalculate();
            assertEquals("x < y & z", value(wb, "A1"));
            assertEquals(0, wb.getCellType());
            assertEquals("12.25", value(wb, "B1"));
            // A true boolean is stored as "1", with type 2.
            assertEquals("1", value(wb, "C1"));
            assertEquals(2, wb.getCellType());
            // 2024-01-01 is serial 45292 in the 1900 system. The 1904 system starts 1462 days
            // later: 45292 - 1462 = 43830.
            assertEquals(date1904 ? "43830.0" : "45292.0", value(wb, "D1"));
            assertEquals("Date&Time", wb.getCellFormat());
            assertEquals("24.5", value(wb, "E1"));
            assertEquals(1, wb.getCellType());
        }
    }

    @Test
    void insertsAndDeletesRowsAndColumns() throws Exception {
        Workbook wb = open(false, "<sheetData><row r=\"1\"><c r=\"A1\"><v>1</v></c></row>"
            + "<row r=\"2\"><c r=\"A2\"><v>3</v></c><c r=\"B2\"><v>4</v></c><c r=\"C2\"><f>A2+B2</f><v>7</v></c></row></sheetData>"
            + "<mergeCells count=\"1\"><mergeCell ref=\"A3:B3\"/></mergeCells>");
        // Two rows go in before index 1, so row 2 moves to row 4. The B2 comment and the dimension
        // move with it.
        wb.insertRows(1, 2);
        assertEquals("1", value(wb, "A1"));
        assertNull(value(wb, "A2"));
        assertEquals("4", value(wb, "B4"));
        assertEquals("3", value(wb, "A4"));
        assertEquals("A1:C4", wb.getDimension());
        assertEquals("note", comment(wb, "B4"));
        wb.insertColumns(0, 1);
        assertEquals("3", value(wb, "B4"));
        assertEquals("note", comment(wb, "C4"));
        assertEquals("B1:D4", wb.getUsedRange());
        // Deleting the first row and column moves everything back by one. The formula's references
        // follow, to A3+B3.
        wb.deleteRows(0, 1);
        assertEquals("3", value(wb, "B3"));
        wb.deleteColumns(0, 1);
        assertEquals("3", value(wb, "A3"));
        assertEquals("note", comment(wb, "B3"));
        assertEquals("A3+B3", wb.getSheetEngine().getCellFormula(0, 2, 2));
        Path out = dir.resolve("moved.xlsx");
        wb.saveAs(out.toString());
        String xml = part(out, "xl/worksheets/sheet1.xml");
        // The merge A3:B3 ends at A4:B4: +2 rows, -1 row, +1 column, -1 column.
        assertTrue(xml.contains("<mergeCell ref=\"A4:B4\""), xml);
    }

    static String comment(Workbook wb, String cell) {
        return wb.sheet().getComment(Anchor.parse(cell, null));
    }

    /**
     * Returns one zip entry as UTF-8 text, or null if the entry is absent.
     */
    static String part(Path zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.getName().equals(name)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Test
    void savesAndReopens() throws Exception {
        Workbook wb = open(false, "<cols><col min=\"1\" max=\"1\" width=\"20\" customWidth=\"true\"/>"
            + "<col min=\"3\" max=\"3\" width=\"30\" customWidth=\"1\"/></cols><sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row>"
            + "<row r=\"2\"><c r=\"B2\" s=\"3\"><v>1234.5</v></c></row></sheetData>");
        set(wb, "A2", 0, "Tom & \"Jerry\" <x>");
        set(wb, "C1", 2, "false");
        set(wb, "D1", 1, "2024-03-05");
        set(wb, "E1", 1, "=IF(B2>1000,\"big\",\"small\")&A1");
        Path out = dir.resolve("out.xlsx");
        wb.saveAs(out.toString());
        // Saving makes the workbook read-only again until the next edit.
        assertTrue(wb.isReadOnly());
        assertTrue(part(out, "xl/styles.xml").contains("<numFmts count=\""), "styles");
        // "[L" starts the default toString of a Java object array; such text must not reach the
        // file.
        assertFalse(part(out, "xl/styles.xml").contains("[L"), "styles");
        // The comments part must still be listed in the content types after saving.
        assertTrue(part(out, "[Content_Types].xml").contains("/xl/comments1.xml"));
        String rels = part(out, "xl/_rels/workbook.xml.rels");
        // A relationship id must not be written twice.
        assertEquals(rels.indexOf("\"rId2\""), rels.lastIndexOf("\"rId2\""), rels);
        String sheet = part(out, "xl/worksheets/sheet1.xml");
        // Widths are written as doubles. customWidth "true" and "1" are both read.
        assertTrue(sheet.contains("<col min=\"1\" max=\"1\" width=\"20.0\"") && sheet.contains("<col min=\"3\" max=\"3\""), sheet);

        Workbook again = new Workbook("");
        again.open(out.toString());
        assertEquals("head", value(again, "A1"));
        assertEquals("Tom & \"Jerry\" <x>", value(again, "A2"));
        // False is stored as "0".
        assertEquals("0", value(again, "C1"));
        assertEquals(2, again.getCellType());
        assertEquals("1234.5", value(again, "B2"));
        assertEquals("Number", again.getCellFormat());
        // An ISO date text is stored with a date format.
        assertEquals("Date&Time", formatOf(again, "D1"));
        // Quotes and '>' in a formula survive escaping on save and reopen.
        assertEquals("IF(B2>1000,\"big\",\"small\")&A1", again.getSheetEngine().getCellFormula(0, 0, 4));
        assertEquals("note", comment(again, "B2"));
    }

    static String formatOf(Workbook wb, String cell) {
        wb.selectCell(cell);
        return wb.getCellFormat();
    }

    @Test
    void savesAStyleSheetForAWorkbookThatHadNone() throws Exception {
        // The input has no styles.xml; saving must write one, with at least one font.
        Path in = XlsxFiles.zip(dir.resolve("bare.xlsx"),
            "_rels/.rels", XlsxFiles.rels("rId1", XlsxFiles.REL + "officeDocument", "xl/workbook.xml"),
            "xl/workbook.xml", "<workbook " + XlsxFiles.NS + "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
            "xl/_rels/workbook.xml.rels", XlsxFiles.rels("rId1", XlsxFiles.REL + "worksheet", "worksheets/sheet1.xml"),
            "xl/worksheets/sheet1.xml", "<worksheet " + XlsxFiles.NS + "><sheetData><row r=\"1\"><c r=\"A1\"><v>7</v></c></row></sheetData></worksheet>");
        Workbook wb = new Workbook("");
        wb.open(in.toString());
        set(wb, "B1", 1, "8");
        Path out = dir.resolve("bare-out.xlsx");
        wb.saveAs(out.toString());
        assertTrue(part(out, "xl/styles.xml").contains("<fonts count=\"1\">"), part(out, "xl/styles.xml"));
        Workbook again = new Workbook("");
        again.open(out.toString());
        assertEquals("8", value(again, "B1"));
    }

    @Test
    void keepsTheSheetElementsAndLinksTheModelDoesNotHold() throws Exception {
        // An external hyperlink relationship; &amp; must stay escaped through the save.
        String link = "<Relationship Id=\"rId2\" Type=\"" + XlsxFiles.REL + "hyperlink\" Target=\"http://h.test/?a=1&amp;b=2\" TargetMode=\"External\"/>";
        Path in = XlsxFiles.workbook(dir.resolve("kept.xlsx"), false, null, new String[] { "head" },
            new String[] { COMMENT_PARTS[0], COMMENT_PARTS[1].replace("</Relationships>", link + "</Relationships>"), COMMENT_PARTS[2], COMMENT_PARTS[3] },
            "Sheet1", "<sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row></sheetData>"
                + "<conditionalFormatting sqref=\"A1:A9\"><cfRule type=\"expression\" priority=\"1\"><formula>A1&gt;5</formula></cfRule></conditionalFormatting>"
                + "<dataValidations count=\"1\"><dataValidation type=\"whole\" sqref=\"B1\"><formula1>1</formula1></dataValidation></dataValidations>"
                + "<hyperlinks><hyperlink ref=\"A1\" r:id=\"rId2\"/></hyperlinks><pageMargins left=\"0.5\" right=\"0.5\" top=\"1\" bottom=\"1\" header=\"0.3\" footer=\"0.3\"/>"
                + "<extLst><ext uri=\"u\"><x14:dataValidations xmlns:x14=\"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main\" count=\"0\"/></ext></extLst>");
        Workbook wb = new Workbook("");
        wb.open(in.toString());
        set(wb, "B1", 1, "3");
        Path out = dir.resolve("kept-out.xlsx");
        wb.saveAs(out.toString());
        Workbook again = new Workbook("");
        again.open(out.toString());
        assertEquals("3", value(again, "B1"));
        assertEquals("note", comment(again, "B2"));
        set(again, "C1", 1, "4");
        Path out2 = dir.resolve("kept-again.xlsx");
        again.saveAs(out2.toString());
        for (Path p : new Path[] { out, out2 }) {
            String sheet = part(p, "xl/worksheets/sheet1.xml");
            String rels = part(p, "xl/worksheets/_rels/sheet1.xml.rels");
            // Elements the model does not interpret must survive two saves in their original
            // place; the x14 extension list is dropped.
            assertTrue(sheet.contains("<conditionalFormatting sqref=\"A1:A9\">") && sheet.contains("<dataValidation type=\"whole\" sqref=\"B1\">")
                && sheet.contains("<hyperlinks><hyperlink ref=\"A1\" r:id=\"rId2\"/></hyperlinks><pageMargins left=\"0.5\"") && !sheet.contains("x14:"), sheet);
            assertTrue(rels.contains(link) && rels.indexOf("Id=\"rId2\"") == rels.lastIndexOf("Id=\"rId2\""), rels);
            // Picks the r:id of legacyDrawing. It must point at the VML drawing written for the
            // comments.
            String vml = sheet.replaceAll("(?s).*<legacyDrawing [^>]*r:id=\"(rId[0-9]+)\"/></worksheet>", "$1");
            assertTrue(rels.contains("Id=\"" + vml + "\" Target=\"../drawings/vmlDrawing1.vml\""), sheet + rels);
        }
    }

    @Test
    void newColumnWidthsAndMergesOfALoadedSheetAreSaved() throws Exception {
        Workbook wb = open(false, "<sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c></row></sheetData>"
            + "<hyperlinks><hyperlink ref=\"A1\" location=\"Sheet1!B2\"/></hyperlinks>");
        wb.sheet().setColumnWidth(1, 1, 30, true, false);
        wb.sheet().mergeCells(new Anchor(0, 2), new Anchor(1, 3));
        Path out = dir.resolve("cols.xlsx");
        wb.saveAs(out.toString());
        String sheet = part(out, "xl/worksheets/sheet1.xml");
        // New cols and merges must go in schema order: cols before sheetData, mergeCells after it
        // and before hyperlinks.
        assertTrue(sheet.matches("(?s).*<cols>.*</cols>\\s*<sheetData>.*</sheetData>\\s*<mergeCells count=\"1\">.*</mergeCells>\\s*<hyperlinks>.*"), sheet);
    }

    @Test
    void mergesCopiesAndPastesRangesAwayFromTheFirstCell() throws Exception {
        Workbook wb = open(false, "<sheetData><row r=\"4\"><c r=\"C4\"><v>5</v></c></row></sheetData>");
        Worksheet s = wb.sheet();
        Style arial = new Style();
        arial.setFontName("Arial");
        s.setColumnStyle(1, arial);
        s.setRowStyle(5, new Style());
        // Copying the whole of column B onto D carries B's column style. The empty row style of
        // row 6 does not hide it.
        s.copyRange(s, new Anchor(0, 1, Anchor.MAX_ROW, 1, 1), new Anchor(0, 3, Anchor.MAX_ROW, 3, 1), true, false);
        assertEquals("Arial", s.getStyle(5, 3).getFontName());

        s.mergeCells(new Anchor(1, 5), new Anchor(2, 6));
        s.setSelection(3, 1);
        Worksheet copy = new Worksheet(wb, "Copy", 1);
        // The copy keeps the selection and its own list of merges.
        s.copyTo(copy);
        assertEquals(3, copy.getSelectionRow());
        assertEquals(1, copy.getSelectionColumn());
        s.insertColumns(0, 2);
        // Inserting columns into s leaves the copy's merge where it was.
        assertEquals("F2:G3", copy.getMergedRange(0).toReference());

        s.clearRange(new Anchor(4, 1, 5, 2));
        assertEquals("5", s.getRawValue(4, 1));
        assertEquals("", s.getRawValue(5, 2));
        s.setCellStyle(0, 8, arial);
        // Clearing whole columns keeps the column layout entry.
        s.clearRange(new Anchor(0, 8, Anchor.MAX_ROW, 9, 1));
        assertTrue(s.hasColumnLayout(new Anchor(0, 9)));
        s.setCellStyle(10, 0, arial);
        // Clearing whole rows keeps the row layout entry.
        s.clearRange(new Anchor(10, 0, 11, Anchor.MAX_COLUMN, 2));
        assertTrue(s.hasRowLayout(new Anchor(11, 0)));
    }
}
