package TorteBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests for cell style editing, its name/code mapping and the style sheet.
 */
class WorkbookEditorTest {
    @TempDir
    Path dir;

    WorkbookEditor load(Path file) throws Exception {
        WorkbookEditor cs = new WorkbookEditor();
        try (InputStream in = new FileInputStream(file.toFile())) {
            cs.load(in);
        }
        return cs;
    }

    WorkbookEditor sample() throws Exception {
        // A1 is shared string 0 ("head"), B1 is 2, A2 is 1234.5 and B2 is 4.
        return load(XlsxFiles.workbook(dir.resolve("in.xlsx"), false, null, new String[] { "head" }, new String[0], "Sheet1",
            "<sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\"><v>2</v></c></row>"
                + "<row r=\"2\"><c r=\"A2\"><v>1234.5</v></c><c r=\"B2\"><v>4</v></c></row></sheetData>"));
    }

    @Test
    void rangeFormattingIsSavedAndReadBack() throws Exception {
        WorkbookEditor cs = sample();
        // Rows and columns count from 0, so this is A1:B2. Border codes used: 1 THIN, 5 THICK, 2
        // MEDIUM, 6 DOUBLE.
        cs.selectRange(0, 0, 1, 1);
        cs.setBorderTop(1);
        cs.setBorderBottom(5);
        cs.setBorderLeft(2);
        cs.setBorderRight(6);
        // Colors are set as six hex digits and read back with an FF prefix.
        cs.setBorderColor("0000FF");
        cs.setFontName("Arial");
        // Font style 3 reads back as BOLD_AND_ITALIC.
        cs.setFontStyle(3);
        cs.setUnderline(1);
        cs.setFontColor("FF0000");
        // Setting a fill color gives the cell a solid pattern.
        cs.setFillColor("FFFF00");
        cs.setHorizontalAlign(2);
        cs.setVerticalAlign(1);
        // This format makes A2's 1234.5 read back as "1,234.50".
        cs.setPattern("#,##0.00");
        assertEquals("THIN", cs.getBorderTopName());
        Path out = dir.resolve("out.xlsx");
        try (OutputStream os = new FileOutputStream(out.toFile())) {
            cs.save(os);
        }

        WorkbookEditor back = load(out);
        back.selectRange(0, 0, 1, 1);
        assertEquals("THIN", back.getBorderTopName());
        assertEquals("THICK", back.getBorderBottomName());
        assertEquals("MEDIUM", back.getBorderLeftName());
        assertEquals("DOUBLE", back.getBorderRightName());
        assertEquals("FF0000FF", back.getBorderColor());
        back.selectCell(1, 0);
        assertEquals("Arial", back.getFontName());
        assertEquals("BOLD_AND_ITALIC", back.getFontStyleName());
        assertEquals("SINGLE_UNDER_LINE", back.getUnderlineName());
        assertEquals("FFFF0000", back.getFontColor());
        assertEquals("FFFFFF00", back.getFillColor());
        assertEquals("solid", back.getPatternName());
        assertEquals("CENTER", back.getHorizontalAlignName());
        assertEquals("TOP", back.getVerticalAlign());
        assertEquals("1,234.50", back.getText());
        back.selectCell(1, 1);
        // Borders set on a range land on its outer edges only: B2 has a bottom border but no top
        // one.
        assertEquals("NONE", back.getBorderTopName());
        assertEquals("THICK", back.getBorderBottomName());

        Workbook wb = new Workbook("");
        wb.open(out.toString());
        wb.ensureLoaded();
        wb.selectCell("B2");
        // The saved number format makes the plain Workbook class B2 as Number.
        assertEquals("Number", wb.getCellFormat());
    }

    @Test
    void propertiesReadByCodeAndByNameOfAnyCase() throws Exception {
        WorkbookEditor cs = sample();
        cs.selectCell(0, 1);
        // Names are matched ignoring case and read back in upper case. Codes: center_continuous 6,
        // medium_dashdot 10, distributed 4, lightgrid 15; 17 is gray125.
        cs.setHorizontalAlignName("center_continuous");
        assertEquals(6, cs.getHorizontalAlign());
        cs.setBorderLeftName("Medium_DashDot");
        assertEquals(10, cs.getBorderLeft());
        assertEquals("MEDIUM_DASHDOT", cs.getBorderLeftName());
        cs.setScriptName("strike_and_sub");
        assertEquals("STRIKE_AND_SUB", cs.getScriptName());
        cs.setVerticalAlignName("Distributed");
        assertEquals(4, cs.getVerticalAlignInt());
        cs.setPatternName("LIGHTGRID");
        assertEquals(15, cs.getFillPattern());
        cs.setFillPattern(17);
        assertEquals("gray125", cs.getPatternName());
        // Cells that disagree make the range report MIXED_STYLE. A setting on the range reaches
        // each cell and leaves other properties as they were.
        cs.selectRange(0, 1, 1, 1);
        assertEquals("MIXED_STYLE", cs.getBorderLeftName());
        cs.setFontStyleName("bold");
        cs.selectCell(0, 1);
        assertEquals(10, cs.getBorderLeft());
        cs.selectCell(1, 1);
        assertEquals(0, cs.getBorderLeft());
        assertEquals(1, cs.getFontStyle());
    }

    @Test
    void unknownNamesAndBadValuesEndInStyleRuntimeException() throws Exception {
        List<String> messages = new ArrayList<String>();
        WorkbookEditor none = new WorkbookEditor(new WorkbookEditorListener() {
            public void onMessage(int code, String message) {
                messages.add(code + " " + message);
            }

            public void onEvent(String name, String value, String[] args) {
            }
        });
        // With no workbook, the listener gets code 600 with the message, and the call then throws.
        assertEquals("No workbook is loaded.", assertThrows(StyleRuntimeException.class, () -> none.setFontName("Arial")).getMessage());
        assertEquals("[600 No workbook is loaded.]", messages.toString());

        WorkbookEditor cs = sample();
        assertEquals("The Enum string value 'wavy' is invalid.",
            assertThrows(StyleRuntimeException.class, () -> cs.setBorderLeftName("wavy")).getMessage());
        assertEquals("The Enum string value can't be null.",
            assertThrows(StyleRuntimeException.class, () -> cs.setUnderlineName(null)).getMessage());
        // An out-of-range code, a non-hex color or an unknown pattern throws. A failed set leaves
        // the old value, here 0.
        assertEquals("The Enum value '8' is invalid.", assertThrows(StyleRuntimeException.class, () -> cs.setHorizontalAlign(8)).getMessage());
        assertEquals("The color value 'red' is invalid.", assertThrows(StyleRuntimeException.class, () -> cs.setFontColor("red")).getMessage());
        assertEquals("The pattern name 'dots' is invalid.", assertThrows(StyleRuntimeException.class, () -> cs.setPatternName("dots")).getMessage());
        assertEquals(0, cs.getHorizontalAlign());
        assertEquals("Invalid row index -1.", assertThrows(StyleRuntimeException.class, () -> cs.selectCell(-1, 0)).getMessage());
    }

    @Test
    void styleSheetWritesOneTableStylesAndMemosFollowChangesAndReset() throws Exception {
        String styles = "<styleSheet><fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
            + "<fills count=\"1\"><fill><patternFill patternType=\"none\"/></fill></fills><borders count=\"1\"><border/></borders>"
            + "<cellXfs count=\"2\"><xf numFmtId=\"0\"/><xf numFmtId=\"4\"/></cellXfs><tableStyles count=\"0\"/></styleSheet>";
        StyleSheet ss = new StyleSheet();
        ss.parse(styles);
        // The table styles element must be written exactly once.
        assertEquals(1, ss.toXml().split("<tableStyles").length - 1, ss.toXml());
        // Built-in format ids resolve to their patterns: 4 is "#,##0.00", 3 is "#,##0".
        assertEquals("#,##0.00", ss.getStyle(1).getNumberFormat());
        // reset clears what was parsed, so the second parse shows the new format id.
        ss.reset();
        ss.parse(styles.replace("\"4\"", "\"3\""));
        assertEquals("#,##0", ss.getStyle(1).getNumberFormat());
        Style style = new Style();
        style.setFontName("Arial");
        int arial = ss.addStyle(style);
        style.setFontName("Courier");
        // A changed style gets its own index rather than the one added before.
        assertNotEquals(arial, ss.addStyle(style));

        WorkbookEditor cs = load(XlsxFiles.workbook(dir.resolve("nan.xlsx"), false, null, new String[0], new String[0], "Sheet1",
            "<sheetData><row r=\"1\"><c r=\"A1\" s=\"3\"><v>NaN</v></c></row></sheetData>"));
        cs.selectCell(0, 0);
        assertEquals("NaN", cs.getText());
    }
}
