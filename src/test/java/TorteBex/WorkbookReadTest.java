package TorteBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads typed cells, names and comments from generated workbook files.
 */
class WorkbookReadTest {
    @TempDir
    Path dir;

    /**
     * The dimension element says A1:C3, but cells reach E2. Reads report A1:E3, taken from the
     * cells.
     */
    static final String CELLS = "<dimension ref=\"A1:C3\"/><sheetData>"
        + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\"><v>42.5</v></c><c r=\"C1\" t=\"b\"><v>1</v></c></row>"
        + "<row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>a &amp; b &lt;c&gt;</t></is></c><c r=\"B2\" s=\"1\"><v>45292</v></c>"
        + "<c r=\"C2\" t=\"e\"><v>#DIV/0!</v></c><c r=\"D2\" s=\"4\"><v>2</v></c><c r=\"E2\" s=\"5\"><v>3</v></c></row>"
        + "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>1</v></c><c r=\"B3\" s=\"3\"><v>1234.5</v></c>"
        + "<c r=\"C3\" t=\"str\"><f>A3&amp;\"!\"</f><v>rich text!</v></c></row></sheetData>";

    /**
     * Shared string 0 is escaped text; string 1 is rich runs plus a phonetic run, which is left
     * out ("rich text"). Prices is a global name; Local belongs to sheet 0.
     */
    Workbook open(boolean date1904, String[] extra, String... sheets) throws Exception {
        Path f = XlsxFiles.workbook(dir.resolve("t.xlsx"), date1904,
            "<definedName name=\"Prices\">'My Sheet'!$B$1:$B$3</definedName><definedName name=\"Local\" localSheetId=\"0\">Sheet1!$A$1</definedName>",
            new String[] { "Tom &amp; Jerry", "<r><t>rich</t></r><r><t xml:space=\"preserve\"> text</t></r><rPh><t>x</t></rPh>" },
            extra, sheets);
        Workbook wb = new Workbook("");
        wb.open(f.toString());
        return wb;
    }

    @Test
    void listsSheetsAndDefinedNames() throws Exception {
        Workbook wb = open(false, new String[0], "Sheet1", CELLS, "My Sheet", "<sheetData/>");
        assertEquals(2, wb.getSheetCount());
        wb.selectSheet(1);
        assertEquals("My Sheet", wb.getSheetName());
        // Name lookup ignores case; an unknown name yields empty text.
        assertEquals("'My Sheet'!$B$1:$B$3", wb.resolveName("prices"));
        assertEquals("", wb.resolveName("Nothing"));
        // A freshly opened workbook stays read-only until a cell is edited.
        assertEquals(true, wb.isReadOnly());
    }

    @Test
    void readsTypedCellsFormatsAndDimension() throws Exception {
        Workbook wb = open(false, new String[0], "Sheet1", CELLS);
        wb.selectSheet(0);
        wb.ensureLoaded();
        // Type codes: 0 text, 1 number, 2 boolean, 3 error, 4 formula with text result. Values
        // stay raw: a true boolean is "1" and a date is its serial. Style 1 is Date&Time, styles 3
        // and 4 are Number.
        String[][] expected = {
            { "a1", "Tom & Jerry", "0", "General" }, { "b1", "42.5", "1", "General" }, { "c1", "1", "2", "General" },
            { "a2", "a & b <c>", "0", "General" }, { "b2", "45292", "1", "Date&Time" }, { "c2", "#DIV/0!", "3", "General" }, { "d2", "2", "1", "Number" }, { "e2", "3", "1", "General" },
            { "a3", "rich text", "0", "General" }, { "b3", "1234.5", "1", "Number" }, { "c3", "rich text!", "4", "General" } };
        for (String[] e : expected) {
            wb.selectCell(e[0]);
            assertEquals(e[1], wb.getValue(), e[0]);
            assertEquals(Integer.parseInt(e[2]), wb.getCellType(), e[0]);
            assertEquals(e[3], wb.getCellFormat(), e[0]);
        }
        wb.selectCell("D9");
        // A cell outside the data has no value, not empty text.
        assertNull(wb.getValue());
        assertEquals("A1:E3", wb.getDimension());
        assertEquals("A1:E3", wb.getUsedRange());
        // Results count from 0: 2 is row 3 and 4 is column E.
        assertEquals(2, wb.getLastRow(0));
        assertEquals(4, wb.getLastColumn(1));
    }

    @Test
    void readsCommentText() throws Exception {
        // The comment's runs are joined; xml:space="preserve" keeps the leading space and entities
        // are decoded.
        String[] extra = {
            "xl/worksheets/_rels/sheet1.xml.rels", XlsxFiles.rels("rId1", XlsxFiles.REL + "comments", "../comments1.xml",
                "rId2", XlsxFiles.REL + "vmlDrawing", "../drawings/vmlDrawing1.vml"),
            "xl/comments1.xml", "<comments " + XlsxFiles.NS + "><authors><author>Ann</author></authors><commentList>"
                + "<comment ref=\"B2\" authorId=\"0\"><text><r><t>Ann:</t></r><r><t xml:space=\"preserve\"> check &lt;this&gt;</t></r></text></comment>"
                + "</commentList></comments>",
            "xl/drawings/vmlDrawing1.vml", "<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
                + " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"><o:shapelayout v:ext=\"edit\"><o:idmap v:ext=\"edit\" data=\"1\"/></o:shapelayout>"
                + "<v:shape id=\"_x0000_s1025\" type=\"#_x0000_t202\" style='position:absolute;visibility:hidden' fillcolor=\"#ffffe1\">"
                + "<v:textbox><div style='text-align:left'></div></v:textbox><x:ClientData ObjectType=\"Note\"><x:MoveWithCells/>"
                + "<x:Anchor>\n 2, 15, 0, 10, 4, 15, 4, 4</x:Anchor><x:Row>1</x:Row><x:Column>1</x:Column></x:ClientData></v:shape></xml>" };
        Workbook wb = open(false, extra, "Sheet1", CELLS + "<legacyDrawing r:id=\"rId2\"/>");
        assertEquals("Ann: check <this>", wb.sheet().getComment(Anchor.parse("B2", null)));
        // A cell without a comment gives empty text.
        assertEquals("", wb.sheet().getComment(Anchor.parse("B3", null)));
    }
}
