package TorteBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormulaEngineTest {
    @TempDir
    Path dir;

    /**
     * A1=10, A2=20, A3 is the text abc, A4 is the boolean TRUE and A5=-3.5; C1:C3 hold apple,
     * Banana and avocado for the SUMIF criteria.
     */
    static final String VALUES = "<row r=\"1\"><c r=\"A1\"><v>10</v></c><c r=\"C1\" t=\"inlineStr\"><is><t>apple</t></is></c></row>"
        + "<row r=\"2\"><c r=\"A2\"><v>20</v></c><c r=\"C2\" t=\"inlineStr\"><is><t>Banana</t></is></c></row>"
        + "<row r=\"3\"><c r=\"A3\" t=\"inlineStr\"><is><t>abc</t></is></c><c r=\"C3\" t=\"inlineStr\"><is><t>avocado</t></is></c></row>"
        + "<row r=\"4\"><c r=\"A4\" t=\"b\"><v>1</v></c></row><row r=\"5\"><c r=\"A5\"><v>-3.5</v></c></row>";

    /**
     * Nums names Sheet1!A1:A2, and Other!B1 refers back to Sheet1!A5, so row and column moves on
     * Sheet1 must rewrite a formula on another sheet.
     */
    Workbook open(String formulas, String logFile) throws Exception {
        Path f = XlsxFiles.workbook(dir.resolve("f.xlsx"), false, "<definedName name=\"Nums\">Sheet1!$A$1:$A$2</definedName>",
            new String[0], new String[0], "Sheet1", "<sheetData>" + VALUES + formulas + "</sheetData>", "Other", "<sheetData>"
                + "<row r=\"1\"><c r=\"A1\"><v>7</v></c><c r=\"B1\"><f>Sheet1!A5*2</f></c></row></sheetData>");
        Workbook wb = new Workbook(logFile);
        wb.setCrossSheetReferences(true);
        wb.open(f.toString());
        wb.ensureLoaded();
        return wb;
    }

    /**
     * Formula i goes into B(i+10), which is zero-based row i+9 and column 1, with a cached value
     * of 0 that recalculation replaces.
     */
    static String formulaRows(String... formulas) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formulas.length; i++) {
            sb.append("<row r=\"").append(i + 10).append("\"><c r=\"B").append(i + 10).append("\"><f>")
                .append(ExcelFormatUtils.escapeXml(formulas[i])).append("</f><v>0</v></c></row>");
        }
        return sb.toString();
    }

    @Test
    void formulasAreKeptOnSave() throws Exception {
        String[] formulas = { "SUM(A1:A2)*2", "'Other'!A1+1", "[1]Sheet1!A1", "_xlfn.CONCAT(A1,\"x\")" };
        // B21 has no text of its own and takes it from the shared formula at B20, shifted one row:
        // A2*2 = 40.
        Workbook wb = open(formulaRows(formulas) + "<row r=\"20\"><c r=\"B20\"><f t=\"shared\" ref=\"B20:B21\" si=\"0\">A1*2</f><v>20</v></c></row>"
            + "<row r=\"21\"><c r=\"B21\"><f t=\"shared\" si=\"0\"/><v>40</v></c></row>", "");
        wb.recalculate();
        assertEquals("40", WorkbookWriteTest.value(wb, "B21"));
        Path out = dir.resolve("saved.xlsx");
        wb.saveAs(out.toString());
        String xml = WorkbookWriteTest.part(out, "xl/worksheets/sheet1.xml");
        for (String f : formulas) {
            assertTrue(xml.contains("<f>" + ExcelFormatUtils.escapeXml(f) + "</f>"), f + " in " + xml);
        }
        // The shared formula is written out expanded for B21.
        assertTrue(xml.contains("<f>A2*2</f>"), xml);
    }

    @Test
    void recalculatesOperatorsReferencesNamesAndFunctions() throws Exception {
        // Worked values: -A1^2 is 100 because negation binds before ^; 10%+A5 is 0.1-3.5;
        // SUM(A1:A5) is 10+20-3.5, so text and booleans add nothing; A3="ABC" compares without
        // case; LEFT(A3) takes one character.
        String[][] cases = { { "A1+A2*2", "50" }, { "(A1+A2)/4", "7.5" }, { "-A1^2", "100" }, { "A1&\"x\"", "10x" },
            { "A1>A2", "0" }, { "A3=\"ABC\"", "1" }, { "A3<A1", "0" }, { "SUM(A1:A5)", "26.5" }, { "SUM(Nums)+Other!A1", "37" },
            { "A1/0", "#DIV/0!" }, { "FOO(1)", "#NAME?" }, { "10%+A5", "-3.4" }, { "LEFT(A3,2)&LEFT(A3)", "aba" },
            { "PROPER(\"hello wORLD\")", "Hello World" }, { "PROPER(\"   \")", "   " }, { "CHAR(65)", "A" }, { "TANH(0)", "0" },
            { "T(A3)&T(A1)", "abc" }, { "EXACT(A3,\"abc\")", "1" }, { "ISLOGICAL(A4)", "1" }, { "DAY(DATE(2024,2,29))", "29" },
            { "DATEVALUE(\"1/1/2024\")", "45292" }, { "DATE(2024,1,5)", "45296.0" }, { "SUMIF(A1:A3,\">15\")", "20" },
            { "-SUM(A1,A2)", "-30" } };
        String[] formulas = new String[cases.length];
        for (int i = 0; i < cases.length; i++) {
            formulas[i] = cases[i][0];
        }
        Workbook wb = open(formulaRows(formulas), "");
        wb.recalculate();
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], WorkbookWriteTest.value(wb, "B" + (i + 10)), cases[i][0]);
        }
        // B32 holds cases[22], DATE(2024,1,5), whose cell takes a date format.
        wb.selectCell("B32");
        assertEquals("Date&Time", wb.getCellFormat());
        // Zero-based row 19 is B20, which holds cases[10]; an unknown function still keeps its
        // formula text.
        assertEquals("FOO(1)", wb.getSheetEngine().getCellFormula(0, 19, 1));
    }

    @Test
    void sumIfCriteriaAndDateOverflow() throws Exception {
        Workbook wb = open("", "");
        SheetEngine e = wb.getSheetEngine();
        // "<=10" gives 10+(-3.5) = 6.5; "banana" matches Banana, so matching ignores case;
        // DATE(2023,14,1) rolls over to 1 Feb 2024, so DAY is 1 and the difference is 0; day 0 of
        // March 2024 is 29 Feb.
        String[][] cases = { { "SUMIF(A1:A5,20)", "20" }, { "SUMIF(A1:A2,\"<>10\")", "20" }, { "SUMIF(A1:A5,\"<=10\")", "6.5" },
            { "SUMIF(C1:C2,\"a*\",A1:A2)", "10" }, { "SUMIF(C1:C3,\"banana\",A1:A3)", "20" }, { "SUMIF(C1:C3,\"?pple\",A1)", "10" },
            { "SUMIF(A1:A3,\"abc\")", "0" }, { "SUMIF(C1:C3,\"a*\",A1:A3)", "10" },
            { "DAY(DATE(2023,14,1))+DATE(2023,14,1)-DATE(2024,2,1)", "1" },
            { "DAY(DATE(2024,3,0))", "29" } };
        for (String[] c : cases) {
            assertEquals(c[1], e.evaluateFormula(0, 0, 9, c[0]), c[0]);
        }
    }

    @Test
    void changesRecalculateDependentsAndMoveReferences() throws Exception {
        Workbook wb = open(formulaRows("A1+A2*2", "SUM(A1:A2)", "A2"), "");
        wb.recalculate();
        wb.selectCell("A2");
        wb.setCellType(1);
        wb.setCellValue("5");
        wb.recalculate();
        // 10+5*2 = 20 and 10+5 = 15.
        assertEquals("20", WorkbookWriteTest.value(wb, "B10"));
        assertEquals("15", WorkbookWriteTest.value(wb, "B11"));
        // Two rows go in at zero-based row 1, so A2 becomes A4 and the formulas move from B10:B12
        // to B12:B14.
        wb.insertRows(1, 2);
        SheetEngine e = wb.getSheetEngine();
        assertEquals("A1+A4*2", e.getCellFormula(0, 11, 1));
        assertEquals("SUM(A1:A4)", e.getCellFormula(0, 12, 1));
        wb.selectCell("A4");
        wb.setCellValue("1");
        wb.recalculate();
        // With A4 = 1, B12 gives 10+1*2 = 12.
        assertEquals("12", WorkbookWriteTest.value(wb, "B12"));
        // Deleting row 4 moves B13:B14 up by one; B13 now holds the formula that pointed only at
        // the deleted cell, and SUM(A1:A4) at B12 shrinks to A1:A3.
        wb.deleteRows(3, 1);
        assertEquals("#REF!", e.getCellFormula(0, 12, 1));
        wb.insertColumns(0, 1);
        assertEquals("SUM(B1:B3)", e.getCellFormula(0, 11, 2));
        // A5 went to A7 after the insert, then to A6 after the delete, and to B6 after the column
        // insert; Other!B1 itself stays where it is.
        assertEquals("Sheet1!B6*2", e.getCellFormula(1, 0, 1));
    }

    @Test
    void calculationErrorsAreRaisedOrLogged() throws Exception {
        Path log = dir.resolve("calc.log");
        Workbook wb = open(formulaRows("LEFT(A3,1,2)"), log.toString());
        // LEFT takes at most two arguments, so the third one raises the error unless calculation
        // errors are being ignored.
        assertThrows(SpreadsheetException.class, wb::recalculate);
        wb = open(formulaRows("LEFT(A3,1,2)"), log.toString());
        wb.setIgnoreCalcError(true);
        wb.recalculate();
        assertTrue(Files.readString(log).contains("LEFT"));
        assertTrue(new LeftFunction().acceptsArgCount(2));
    }

	/** A binary node writes its operator with two operands. */
	@Test
	void binaryNodeWritesItsOperatorWithArityTwo() {
		BinaryExpressionNode node = new BinaryExpressionNode();
		node.operator = "&";
		ExpressionWriter written = new ExpressionWriter();
		node.write(written);
		assertEquals("&/2", written.toString());
	}
}
