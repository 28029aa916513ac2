package TorteBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SheetReaderTest {
    @TempDir
    Path dir;

    // Styles (XlsxFiles): 1 = m/d/yyyy, 2 = yyyy-mm-dd, 3 = #,##0.00. Column B is date-styled, D is #,##0.00.
    static final String DATA = "<dimension ref=\"A1:D4\"/><cols><col min=\"2\" max=\"2\" style=\"1\"/><col min=\"4\" max=\"4\" style=\"3\"/></cols>"
        + "<sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" s=\"2\"><v>45292</v></c><c r=\"C1\" t=\"b\"><v>1</v></c>"
        + "<c r=\"D1\" s=\"3\"/></row>"
        + "<row r=\"3\"><c r=\"A3\" t=\"inlineStr\"><is><t>a &amp; b &lt;c&gt;</t></is></c><c r=\"B3\"><v>45293.5</v></c>"
        + "<c r=\"C3\" t=\"e\"><v>#DIV/0!</v></c><c r=\"D3\"><v>-12.25</v></c></row>"
        + "<row r=\"4\"><c r=\"A4\" t=\"s\"><v>1</v></c><c r=\"B4\" s=\"3\"><v>7</v></c>"
        + "<c r=\"C4\" t=\"str\"><f>A4&amp;\"!\"</f><v>rich text!</v></c><c r=\"D4\" s=\"1\"><v>45000</v></c></row></sheetData>";

    /**
     * String 0 is escaped XML, and string 1 is made of runs whose phonetic part is dropped, giving
     * "rich text"; the sheet is opened by name as "my data", not "My Data".
     */
    SheetReader open() throws Exception {
        Path f = XlsxFiles.workbook(dir.resolve("r.xlsx"), false, null,
            new String[] { "Tom &amp; Jerry", "<r><t>rich</t></r><r><t xml:space=\"preserve\"> text</t></r><rPh><t>x</t></rPh>" },
            new String[0], "Sheet1", "<dimension ref=\"A1\"/><sheetData><row r=\"1\"><c r=\"A1\"><v>9</v></c></row></sheetData>",
            "My Data", DATA);
        SheetReader reader = new SheetReader();
        reader.open(f.toString(), "my data");
        return reader;
    }

    @Test
    void streamsTheNamedSheetsCellsAfterItsDimension() throws Exception {
        SheetReader reader = open();
        // The dimension is available before the first cell is read.
        assertEquals("A1:D4", reader.getAttribute("Dimension"));
        List<String> seen = new ArrayList<String>();
        while (reader.next()) {
            // Row and column are zero-based; row 2 has no element and does not show up.
            seen.add(reader.getRow() + "," + reader.getColumn() + "=" + reader.getValue());
        }
        // D1 is styled but empty, so it is skipped; shared strings come as their text.
        assertEquals(List.of("0,0=Tom & Jerry", "0,1=45292", "0,2=1", "2,0=a & b <c>", "2,1=45293.5", "2,2=#DIV/0!",
            "2,3=-12.25", "3,0=rich text", "3,1=7", "3,2=rich text!", "3,3=45000"), seen);
        assertFalse(reader.next());
        // Reopening starts the sheet again, as RowSheet does when it moves back.
        reader.close();
        // Reopening starts again at the first cell of the named sheet.
        reader.open(dir.resolve("r.xlsx").toString(), "Sheet1");
        assertTrue(reader.next());
        assertEquals("9", reader.getValue());
        assertEquals(0, reader.getColumn());
        reader.close();
        SpreadsheetException e = assertThrows(SpreadsheetException.class, () -> reader.open(dir.resolve("r.xlsx").toString(), "Nothing"));
        assertTrue(e.getMessage().contains("Nothing"), e.getMessage());
    }

    @Test
    void typesValuesAndColumnsByTheirStyles() throws Exception {
        SheetReader reader = open();
        // No cell has been read yet, so there is no value.
        assertThrows(SpreadsheetException.class, reader::getValue);
        List<String> types = new ArrayList<String>();
        while (reader.next()) {
            types.add(reader.getValueType());
        }
        // B3 takes its date format from column B; B4 and D4 have their own style, which wins over the column's.
        assertEquals(List.of("s", "date", "b", "inlineStr", "date", "e", "n", "s", "n", "str", "date"), types);
        assertEquals("date", reader.getColumnValueType(1));
        assertEquals("n", reader.getColumnValueType(3));
        // a column without a style falls back to the type of the last cell read in it
        assertEquals("s", reader.getColumnValueType(0));
        // A column with neither a style nor a cell read gives null.
        assertNull(reader.getColumnValueType(40));
        reader.close();
    }
}
