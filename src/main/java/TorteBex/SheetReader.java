package TorteBex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Streams the non-empty cells of one worksheet of an .xlsx file. It opens the package, reads the
 * workbook's sheet list, relationships, styles and shared strings, and hands the sheet part to a
 * SheetCellReader. Rows and columns are 0-based.
 */
public class SheetReader {
    private ZipFile zip;
    private SheetCellReader cells;
    private StyleNumberFormats formats;
    private SharedStringTable strings;

    public SheetReader() {
    }

    /** Opens the sheet of that name in the workbook file; a reader already open is closed first. */
    public void open(String file, String sheet) {
        // Closing first releases the previous zip file and the column types recorded for it.
        close();
        try {
            zip = new ZipFile(file);
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to open the workbook " + file + ": " + e.getMessage());
        }
        WorkbookIndex index = new WorkbookIndex();
        // The workbook index and relationships are loaded first because they locate styles, shared
        // strings and the sheet part.
        index.load(entry("xl/workbook.xml"));
        WorkbookRelationships rels = new WorkbookRelationships("xl/");
        rels.load(entry("xl/_rels/workbook.xml.rels"));
        StyleSheet styles = new StyleSheet();
        styles.load(entry(rels.resolveKind(2)));
        formats = new StyleNumberFormats(styles);
        strings = new SharedStringTable();
        strings.load(entry(rels.resolveKind(3)));
        // The sheet part is read from the open zip, so the zip stays open until close.
        cells = new SheetCellReader(new ParseContext(), zip, sheet, index, rels);
    }

    /** A small part of the package read whole, or null when it is not there. */
    private ArchiveEntry entry(String path) {
        ZipEntry ze = zip.getEntry(path);
        if (ze == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(ze)) {
            // The part is read whole; try-with-resources closes its stream even when reading
            // fails.
            return new ArchiveEntry(path, in.readAllBytes());
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to read " + path + ": " + e.getMessage());
        }
    }

    public void close() {
        cells = null;
        // Cleared so that column types from a previous sheet do not carry over to the next.
        lastTypes.clear();
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing is left to read from it
            }
            // Nulled so that a second close does nothing.
            zip = null;
        }
    }

    /** "Dimension": the sheet's used range as written in its dimension element, e.g. A1:C10. */
    public String getAttribute(String name) {
        // Any other name gives null; before open, cells is null and this throws
        // NullPointerException.
        return "Dimension".equalsIgnoreCase(name) ? cells.getDimensionRef() : null;
    }

    public boolean next() {
        if (!cells.advance()) {
            return false;
        }
        // Recorded for every cell so that getColumnValueType has a fallback; a later cell in the
        // column replaces it.
        lastTypes.put(cells.getColumnIndex(), cells.getCellType(formats));
        return true;
    }

    /** The type of the last cell read in each column, by column. */
    private final java.util.Map<Integer, String> lastTypes = new java.util.HashMap<Integer, String>();

    public int getRow() {
        return cells.getRowIndex();
    }

    public int getColumn() {
        return cells.getColumnIndex();
    }

    /** The cell's value; a shared string as its text. */
    public String getValue() {
        return cells.getStringValue(strings);
    }

    /** n, s, b, e, str, inlineStr, or date for a number with a date format. */
    public String getValueType() {
        return cells.getCellType(formats);
    }

    /**
     * s, n or date from the column's style; a column without one falls back to the type of the
     * last cell read in it (null when none was).
     */
    public String getColumnValueType(int col) {
        String type = cells.classifyColumnType(col, formats);
        return type != null ? type : lastTypes.get(col);
    }
}
