package TorteBex;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An .xlsx workbook: the package parts, the sheets (Worksheet), shared strings, styles and the
 * formula engine, with a current sheet and cell that the driver reads and writes. Cell indexes are
 * 0-based. It is also the formula engine's Context: formula results go back into the sheets.
 */
public class Workbook implements Context {
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n";
    private static final String REL_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String CT_SHEET = "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
    private static final String CT_MAIN = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
    private static final String CT_STRINGS = "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
    private static final String CT_STYLES = "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
    private static final String CT_COMMENTS = "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml";

    private final String logFile;
    private String file;
    private Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
    private StreamCompressor archive;
    private SheetEngine engine;
    private StyleSheet styleSheet;
    private SharedStringTable sharedStrings;
    private final List<SheetInfo> sheets = new ArrayList<SheetInfo>();
    private String workbookPart = "xl/workbook.xml";
    private String workbookXml = "";
    private RelationshipsPart workbookRels = new RelationshipsPart();
    private boolean date1904;
    private boolean readOnly = true;
    private boolean calculated = true;
    private boolean ignoreCalcError;
    private boolean crossSheetReferences;
    private int current;
    private int row;
    private int column;

    /**
     * One entry per sheet element of workbook.xml, in document order; its index is the sheet id
     * the engine and Worksheet use.
     */
    private static class SheetInfo {
        String name;
        String relId;
        String part;
        /**
         * Set once the sheet's part has been parsed; load() rebuilds the list, so a reopened
         * workbook starts with every sheet unparsed.
         */
        boolean loaded;
        Worksheet sheet;
    }

    public Workbook(String logFile) {
        this.logFile = logFile;
        // Built before any open so getSheetEngine never returns null; load() replaces it for each
        // workbook.
        this.engine = newEngine();
        this.styleSheet = new StyleSheet();
        this.sharedStrings = new SharedStringTable();
    }

    private SheetEngine newEngine() {
        SheetEngine e = new SheetEngine(this);
        e.throwOnError = ignoreCalcError;
        if (logFile != null && logFile.length() > 0) {
            e.addLogListener(new LogListener() {
                public void onLog(int code, String message) {
                    // The log file is opened in append mode for each message and closed again, so
                    // no handle stays open between messages.
                    try (FileWriter w = new FileWriter(logFile, true)) {
                        w.write(code + ": " + message + System.lineSeparator());
                    } catch (IOException ex) {
                        // the log is best effort
                    }
                }
            });
        }
        return e;
    }

    // ---- package ----

    /** Opens a workbook file: its sheets, names, shared strings and styles. */
    public void open(String path) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to open the workbook " + path + ": " + e.getMessage());
        }
        open(path, data);
    }

    /** Opens a workbook from its bytes; path names it in messages and is kept as its file. */
    public void open(String path, byte[] data) {
        this.file = path;
        // Replaced rather than cleared, so parts of a previously opened workbook never mix in.
        parts = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    parts.put(ze.getName(), zin.readAllBytes());
                }
            }
            if (parts.isEmpty()) {
                // ZipInputStream reads a file that is not a zip as one with no entries
                throw new IOException("it holds no zip entries");
            }
        } catch (IOException e) {
            throw new SpreadsheetException(501, "The file " + path + " is not an .xlsx workbook: " + e.getMessage());
        }
        archive = new StreamCompressor();
        // The sheets read their related parts from this archive, which is built over the same
        // bytes.
        archive.setInputStream(new ByteArrayInputStream(data));
        load();
        // Without cross-sheet references only sheets that are used get parsed, each on first use.
        if (crossSheetReferences) {
            loadAll();
        }
    }

    /** Parses every sheet, so that formulas reading other sheets are all known to the engine. */
    private void loadAll() {
        for (int i = 0; i < sheets.size(); i++) {
            load(i);
        }
    }

    /** The workbook is kept once opened, so edits made on it stay. */
    public void open() {
        ensureLoaded();
    }

    private static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** A relationship target made a package path, relative to the folder of the part that links it. */
    static String resolve(String folder, String target) {
        // A leading "/" is a path from the package root: "/xl/workbook.xml" gives
        // "xl/workbook.xml". A leading "../" with nothing before it is left in place.
        if (target.startsWith("/")) {
            return target.substring(1);
        }
        String path = folder + target;
        // Each pass removes one "folder/../" pair: "xl/" + "../docProps/app.xml" gives
        // "xl/../docProps/app.xml", then "docProps/app.xml".
        while (path.contains("/../")) {
            path = path.replaceFirst("[^/]+/\\.\\./", "");
        }
        return path;
    }

    private void load() {
        RelationshipsPart rootRels = new RelationshipsPart();
        rootRels.load(new ArchiveEntry("_rels/.rels", parts.get("_rels/.rels")));
        String office = rootRels.getTarget(9);
        // Without a usable root relationship, the last xl/workbook*.xml in archive order is used.
        // A root target that exists in the archive wins over it.
        for (String name : parts.keySet()) {
            if (name.matches("xl/workbook[^/]*\\.xml")) {
                workbookPart = name;
            }
        }
        if (office.length() > 0 && parts.containsKey(resolve("", office))) {
            workbookPart = resolve("", office);
        }
        // For "xl/workbook.xml" the folder is "xl/" and the relationships part is
        // "xl/_rels/workbook.xml.rels".
        String folder = workbookPart.substring(0, workbookPart.lastIndexOf('/') + 1);
        String relsPart = folder + "_rels/" + workbookPart.substring(folder.length()) + ".rels";
        workbookRels = new RelationshipsPart();
        workbookRels.load(new ArchiveEntry(relsPart, parts.get(relsPart)));
        workbookXml = text(parts.get(workbookPart));

        date1904 = false;
        sheets.clear();
        final List<String[]> names = new ArrayList<String[]>();
        new XmlHandlerBase() {
            private String[] name;

            @Override
            protected void startElement(String uri, String n, String raw, boolean empty) {
                if (n.equals("workbookPr")) {
                    // Both "1" and "true" switch on the 1904 date system; any other value keeps it
                    // off.
                    date1904 = getAttribute("date1904").equals("1") || getAttribute("date1904").equals("true");
                } else if (n.equals("sheet")) {
                    SheetInfo s = new SheetInfo();
                    s.name = ExcelFormatUtils.unescapeXml(getAttribute("name"));
                    s.relId = getAttribute("r:id");
                    sheets.add(s);
                } else if (n.equals("definedName")) {
                    // The name is held until its end tag, where the element text gives the
                    // formula.
                    name = new String[] { ExcelFormatUtils.unescapeXml(getAttribute("name")), getAttribute("localSheetId") };
                }
            }

            @Override
            protected void endElement(String uri, String n, String raw, boolean empty) {
                if (n.equals("definedName") && name != null) {
                    names.add(new String[] { name[0], name[1], ExcelFormatUtils.unescapeXml(getText()) });
                    name = null;
                }
            }
        }.parse(workbookXml);

        sharedStrings = new SharedStringTable();
        String sst = partOfKind(folder, 3, "xl/sharedStrings.xml");
        if (parts.containsKey(sst)) {
            sharedStrings.parse(parts.get(sst));
        }
        styleSheet = new StyleSheet();
        String styles = partOfKind(folder, 2, "xl/styles.xml");
        if (parts.containsKey(styles)) {
            styleSheet.parse(parts.get(styles));
        } else {
            // the tables a saved styles.xml needs: xf 0 points at font, fill and border 0
            styleSheet.addDefaultStyle();
        }
        // A fresh engine per open drops the names and formulas of the last workbook; it is then
        // given the date system just read.
        engine = newEngine();
        engine.date1904 = date1904;
        for (int i = 0; i < sheets.size(); i++) {
            SheetInfo s = sheets.get(i);
            // Sheet part paths come from the workbook relationships, relative to the workbook's
            // own folder.
            s.part = resolve(folder, workbookRels.getTargetById(s.relId));
            s.sheet = new Worksheet(this, s.name, i);
        }
        for (String[] n : names) {
            // A sheet-scoped name is only defined when no name with that text exists yet; global
            // names are always passed to the engine.
            if (n[1].length() == 0 || engine.getNamedRange(n[0]) == null) {
                engine.defineNamedRange(n[0], n[2], true);
            }
        }
        // Reopening selects the first sheet and its first cell, and marks the workbook as
        // unchanged.
        current = 0;
        row = 0;
        column = 0;
        readOnly = true;
    }

    private String partOfKind(String folder, int kind, String fallback) {
        // Falls back to the given path when the workbook relationships have no target of this
        // kind.
        String target = workbookRels.getTarget(kind);
        return target.length() > 0 ? resolve(folder, target) : fallback;
    }

    /** Parses the selected sheet if it is not yet. */
    public void ensureLoaded() {
        load(current);
    }

    private Worksheet load(int index) {
        SheetInfo s = sheets.get(index);
        if (!s.loaded) {
            // Marked before parsing, so a call that reaches load for this sheet while its parts
            // are read returns it instead of parsing again. A failed parse is not retried.
            s.loaded = true;
            byte[] data = parts.get(s.part);
            // A sheet with no part in the archive stays empty, but its related parts are still
            // read.
            if (data != null) {
                s.sheet.setWriteOptions(new WorksheetPartSource(data));
            }
            String folder = s.part.substring(0, s.part.lastIndexOf('/') + 1);
            // For "xl/worksheets/sheet1.xml" this reads "xl/worksheets/_rels/sheet1.xml.rels".
            s.sheet.loadRelatedParts(archive, folder + "_rels/" + s.part.substring(folder.length()) + ".rels");
        }
        return s.sheet;
    }

    Worksheet sheet() {
        return load(current);
    }

    public void refresh() {
        ensureLoaded();
    }

    public String getFile() {
        return file;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** saveAs closes the file it writes and the workbook holds no file open, so there is nothing more to close. */
    public void setCloseAfterSave(boolean value) {
    }

    /** Keeps the edits in memory; the workbook is saved when the connection closes. */
    public void commit(boolean value) {
        readOnly = false;
    }

    public void commitChanges(boolean value) {
        commit(value);
    }

    /** With cross-sheet references every sheet is parsed, so their formulas follow changes of other sheets. */
    public void setCrossSheetReferences(boolean value) {
        crossSheetReferences = value;
    }

    public void prepareSave(boolean value) {
        setCrossSheetReferences(value);
    }

    public void setIgnoreCalcError(boolean value) {
        ignoreCalcError = value;
        // Also stored in the field, since each open builds a new engine from it.
        engine.throwOnError = value;
    }

    // ---- what the sheets ask ----

    public SheetEngine getSheetEngine() {
        return engine;
    }

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    public SharedStringTable getSharedStrings() {
        return sharedStrings;
    }

    public int getDpi() {
        return 96;
    }

    public int getCharacterWidth() {
        return 7;
    }

    public boolean isCopyStylesOnInsert() {
        return true;
    }

    public boolean isPreserveElements() {
        return true;
    }

    public void setCalculated(boolean value) {
        calculated = value;
    }

    // ---- sheets, names and cells ----

    public int getSheetCount() {
        return sheets.size();
    }

    public void selectSheet(int index) {
        if (index < 0 || index >= sheets.size()) {
            throw new SpreadsheetException(516, "Invalid sheet index " + index + ".");
        }
        current = index;
    }

    public String getSheetName() {
        return sheets.get(current).name;
    }

    /** The formula of a defined name ("Sheet1!$A$1:$B$2"), or "". */
    public String resolveName(String name) {
        return engine.getNamedRangeFormula(name);
    }

    /** Selects a cell by its reference ("B6", "b6"). */
    public void selectCell(String ref) {
        Anchor a = Anchor.parse(ref, null);
        row = a.top;
        column = a.left;
    }

    public void selectRange(int row, int col, int rows, int cols) {
        this.row = row;
        this.column = col;
    }

    /** The raw value of the selected cell (numbers and dates as text, booleans 0/1), or null when it has none. */
    public String getValue() {
        Object v = sheet().getRawObject(row, column);
        return v == null ? null : v.toString();
    }

    public boolean isEmpty() {
        String v = getValue();
        return v == null || v.length() == 0;
    }

    public int getLastRow(int col) {
        return sheet().getLastRowInColumn(col);
    }

    public int getLastColumn(int row) {
        return sheet().getLastColumnInRow(row);
    }

    /** 0 text, 1 number or date, 2 boolean, 3 error, 4 formula text. */
    public int getCellType() {
        int type = sheet().getStyleIndex(row, column);
        return type == 5 ? 0 : type;
    }

    /** The kind of the cell's number format: General, Number, Date&amp;Time ... */
    public String getCellFormat() {
        return sheet().getFormatCode(new Anchor(row, column));
    }

    public String getUsedRange() {
        return sheet().getUsedRange();
    }

    public String getDimension() {
        return sheet().getValueDimension();
    }

    public void setCellType(int type) {
        sheet().setCellType(row, column, type);
        readOnly = false;
    }

    public void setCellValue(String value) {
        sheet().setText(new Anchor(row, column), value);
        readOnly = false;
    }

    /** Sets the formula (without "=") of the selected cell. */
    public void setCellFormula(String formula) {
        Worksheet s = sheet();
        // An empty cell gets type 1 before the engine sees the formula; a cell that has a value
        // keeps its type.
        if (s.getRawObject(row, column) == null) {
            s.setCellType(row, column, 1);
        }
        engine.setCellFormula(current, row, column, formula);
        readOnly = false;
    }

    public void recalculate() {
        engine.recalculate(true);
    }

    /** Inserts rows; cells, merges, comments and formulas below move down. */
    public void insertRows(int at, int count) {
        if (crossSheetReferences) {
            loadAll();
        }
        sheet().insertColumns(at, count);
        engine.deleteColumns(current, at, count);
        readOnly = false;
    }

    public void deleteRows(int at, int count) {
        if (crossSheetReferences) {
            loadAll();
        }
        sheet().deleteColumns(at, count);
        engine.insertColumns(current, at, count);
        readOnly = false;
    }

    public void insertColumns(int at, int count) {
        if (crossSheetReferences) {
            loadAll();
        }
        sheet().insertRows(at, count);
        engine.deleteRows(current, at, count);
        readOnly = false;
    }

    public void deleteColumns(int at, int count) {
        if (crossSheetReferences) {
            loadAll();
        }
        sheet().deleteRows(at, count);
        engine.insertRows(current, at, count);
        readOnly = false;
    }

    // ---- Context of the formula engine ----

    public Object getCellValue(int sheetId, int r, int c) {
        if (sheetId < 0 || sheetId >= sheets.size()) {
            // A sheet id out of range reads as the REF error value rather than throwing.
            return ErrorValue.REF_ERROR;
        }
        // Reading a cell of another sheet parses that sheet on demand.
        Worksheet s = load(sheetId);
        Object raw = s.getRawObject(r, c);
        if (raw == null) {
            // An empty cell gives null, not "" or 0.
            return null;
        }
        String text = raw.toString();
        switch (s.getStyleIndex(r, c)) {
            case 1:
                double[] d = new double[1];
                // Number cells whose text does not parse, such as "abc", come back as text.
                return ExcelFormatUtils.tryParseDouble(text, d) ? Double.valueOf(d[0]) : text;
            case 2:
                // Only "1" is true; "0", "true" and anything else read as false.
                return Boolean.valueOf(text.equals("1"));
            case 3:
                ErrorValue e = ErrorValue.fromText(text);
                // Error text that names no known error becomes the VALUE error.
                return e == null ? ErrorValue.VALUE : e;
            default:
                return text;
        }
    }

    public void setValueType(int sheetId, int r, int c, int type) {
        load(sheetId).setCellType(r, c, type);
    }

    public void setDisplayText(int sheetId, int r, int c, String text) {
        load(sheetId).setCellText(r, c, text);
    }

    public int getSheetIndex(String name) {
        // Matched without regard to case; with duplicate names the first sheet wins, and -1 means
        // none matched.
        for (int i = 0; i < sheets.size(); i++) {
            if (sheets.get(i).name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getSheetDimension(int sheetId) {
        // Ids out of range give "" instead of throwing.
        return sheetId >= 0 && sheetId < sheets.size() ? load(sheetId).getValueDimension() : "";
    }

    // ---- save ----

    /** Writes the workbook, with every part it holds, to the file. */
    public void saveAs(String path) {
        try (OutputStream os = new FileOutputStream(path)) {
            save(os);
        } catch (IOException e) {
            throw new SpreadsheetException(501, "Unable to save the workbook " + path + ": " + e.getMessage());
        }
        // The file name changes only after the write has succeeded; a failed save keeps the old
        // name.
        file = path;
    }

    /** Writes the workbook to the stream, which stays open. */
    public void save(OutputStream os) {
        // Every sheet is parsed first, since all of them are written anew below.
        loadAll();
        StreamCompressor out = new StreamCompressor();
        Map<String, String> overrides = new LinkedHashMap<String, String>();
        String folder = workbookPart.substring(0, workbookPart.lastIndexOf('/') + 1);
        String sst = partOfKind(folder, 3, "xl/sharedStrings.xml");
        String styles = partOfKind(folder, 2, "xl/styles.xml");
        for (Map.Entry<String, byte[]> p : parts.entrySet()) {
            String name = p.getKey();
            boolean sheetPart = false;
            for (SheetInfo s : sheets) {
                // A part belongs to a sheet when it is the sheet part or sits in the _rels folder
                // beside it; for xl/worksheets/sheet1.xml that folder is xl/worksheets/_rels/.
                sheetPart |= name.equals(s.part) || name.startsWith(s.part.substring(0, s.part.lastIndexOf('/') + 1) + "_rels/");
            }
            // Only parts that match none of these rules are copied unchanged; the rest are rebuilt
            // below or left out.
            if (sheetPart || name.equals("[Content_Types].xml") || name.equals(workbookPart) || name.equals(sst)
                || name.equals(styles) || name.endsWith("calcChain.xml") || name.matches("xl/comments[^/]*\\.xml")
                || name.matches("xl/drawings/vmlDrawing[^/]*\\.vml") || name.startsWith("xl/printerSettings/")
                || name.equals(folder + "_rels/" + workbookPart.substring(folder.length()) + ".rels")) {
                continue;
            }
            out.addEntry(name, p.getValue());
        }
        // Emptied before the sheet loop and serialized only after it, so its content is whatever
        // that loop adds.
        sharedStrings.clear();
        StringBuilder rels = new StringBuilder("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (int i = 0; i < sheets.size(); i++) {
            SheetInfo s = sheets.get(i);
            int n = i + 1;
            s.sheet.writeRelationships(out, n);
            StringBuffer buf = new StringBuffer();
            s.sheet.writeSheetXml(buf, true);
            // Sheets are renumbered sheet1.xml to sheetN.xml in workbook order. Each keeps its
            // relationship id, so the r:id values in workbook.xml still match.
            String part = "xl/worksheets/sheet" + n + ".xml";
            out.addEntry(part, StringUtils.toUtf8(buf.toString()));
            overrides.put("/" + part, CT_SHEET);
            if (s.sheet.getCommentCount() > 0) {
                overrides.put("/xl/comments" + n + ".xml", CT_COMMENTS);
            }
            rels.append("<Relationship Id=\"").append(s.relId).append("\" Type=\"").append(REL_NS)
                .append("/worksheet\" Target=\"worksheets/sheet").append(n).append(".xml\"/>");
        }
        // Both are written under fixed names in the workbook folder, whatever names they had
        // before.
        sst = folder + "sharedStrings.xml";
        styles = folder + "styles.xml";
        out.addEntry(sst, StringUtils.toUtf8(XML_HEADER + sharedStrings.toXml()));
        out.addEntry(styles, StringUtils.toUtf8(XML_HEADER + styleSheet.toXml()));
        overrides.put("/" + workbookPart, CT_MAIN);
        overrides.put("/" + sst, CT_STRINGS);
        overrides.put("/" + styles, CT_STYLES);
        int id = 1;
        // Other workbook relationships keep their ids and targets; the calcChain relationship is
        // dropped along with its part.
        for (String[] l : workbookRels.getLinks()) {
            int kind = RelationshipsPart.kindOf(l[1]);
            if (kind != 1 && kind != 2 && kind != 3 && !l[1].endsWith("/calcChain")) {
                rels.append("<Relationship Id=\"").append(l[0]).append("\" Type=\"").append(l[1]).append("\" Target=\"")
                    .append(l[2]).append("\"/>");
            }
        }
        for (String kind : new String[] { "styles", "sharedStrings" }) {
            // Takes the lowest rIdN used neither in workbook.xml nor in the relationships written
            // so far. With rId1 to rId3 taken, styles gets rId4 and sharedStrings gets rId5.
            while (workbookXml.contains("\"rId" + id + "\"") || rels.indexOf("\"rId" + id + "\"") >= 0) {
                id++;
            }
            rels.append("<Relationship Id=\"rId").append(id).append("\" Type=\"").append(REL_NS).append('/').append(kind)
                .append("\" Target=\"").append(kind).append(".xml\"/>");
        }
        rels.append("</Relationships>");
        out.addEntry(folder + "_rels/" + workbookPart.substring(folder.length()) + ".rels", StringUtils.toUtf8(XML_HEADER + rels));
        out.addEntry(workbookPart, StringUtils.toUtf8(workbookXmlToSave()));
        // Written last, because old overrides are kept only for parts already added to out.
        out.addEntry("[Content_Types].xml", StringUtils.toUtf8(contentTypes(overrides, out)));
        out.setOutputStream(os);
        // The caller owns the stream; saveAs closes it through try-with-resources.
        out.setCloseStreamAfterCompress(false);
        out.finish();
        // After a save the workbook counts as unchanged until the next edit.
        readOnly = true;
    }

    /** workbook.xml with the defined names as the engine now has them and the calculation setting. */
    private String workbookXmlToSave() {
        String xml = workbookXml;
        // Group 1 is the start tag, 2 the name attribute, 3 the formula text and 4 the end tag.
        Matcher m = Pattern.compile("(<definedName\\b[^>]*\\bname=\"([^\"]*)\"[^>]*>)([^<]*)(</definedName>)").matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Sheet-scoped names keep their stored text. Global names take the engine's formula,
            // but an empty or unknown formula keeps the stored text.
            String formula = m.group(1).contains("localSheetId") ? null : engine.getNamedRangeFormula(ExcelFormatUtils.unescapeXml(m.group(2)));
            String text = formula == null || formula.length() == 0 ? m.group(3) : ExcelFormatUtils.escapeXml(formula);
            // quoteReplacement stops a "$" in formulas such as Sheet1!$A$1 from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + text + m.group(4)));
        }
        m.appendTail(sb);
        xml = sb.toString();
        // When the results are not calculated, fullCalcOnLoad asks the reading application to
        // recalculate. An attribute already present is left as it is.
        if (!calculated && !xml.contains("fullCalcOnLoad")) {
            if (xml.contains("<calcPr")) {
                xml = xml.replaceFirst("<calcPr", "<calcPr fullCalcOnLoad=\"1\"");
            } else {
                xml = xml.replace("</workbook>", "<calcPr fullCalcOnLoad=\"1\"/></workbook>");
            }
        }
        return xml;
    }

    private String contentTypes(Map<String, String> overrides, StreamCompressor out) {
        final StringBuilder defaults = new StringBuilder();
        final Map<String, String> kept = new LinkedHashMap<String, String>();
        new XmlHandlerBase() {
            @Override
            protected void startElement(String uri, String n, String raw, boolean empty) {
                if (n.equals("Default")) {
                    // Each Default element is copied with its end turned into "/>", so a Default
                    // element for png written with ">" becomes self-closing.
                    defaults.append(getElementXml().replaceAll("\\s*/?>$", "/>"));
                } else if (n.equals("Override")) {
                    kept.put(getAttribute("PartName"), getAttribute("ContentType"));
                }
            }
        }.parse(text(parts.get("[Content_Types].xml")));
        StringBuilder sb = new StringBuilder(XML_HEADER);
        sb.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        sb.append(defaults);
        String[][] needed = { { "rels", "application/vnd.openxmlformats-package.relationships+xml" }, { "xml", "application/xml" },
            { "vml", "application/vnd.openxmlformats-officedocument.vmlDrawing" },
            { "bin", "application/vnd.openxmlformats-officedocument.spreadsheetml.printerSettings" } };
        for (String[] d : needed) {
            // These four defaults are added only when the old file has none for that extension.
            if (!defaults.toString().contains("Extension=\"" + d[0] + "\"")) {
                sb.append("<Default Extension=\"").append(d[0]).append("\" ContentType=\"").append(d[1]).append("\"/>");
            }
        }
        for (Map.Entry<String, String> o : kept.entrySet()) {
            String name = o.getKey().startsWith("/") ? o.getKey().substring(1) : o.getKey();
            // An old override stays when it was not set above, except that the workbook part keeps
            // its old content type. Sheet and comment overrides are dropped because those parts
            // were renumbered, and only parts present in out are kept.
            if ((!overrides.containsKey(o.getKey()) || name.equals(workbookPart)) && !o.getValue().equals(CT_SHEET) && !o.getValue().equals(CT_COMMENTS)
                && out.isEntryPresent(name)) {
                overrides.put(o.getKey(), o.getValue());
            }
        }
        for (Map.Entry<String, String> o : overrides.entrySet()) {
            sb.append("<Override PartName=\"").append(o.getKey()).append("\" ContentType=\"").append(o.getValue()).append("\"/>");
        }
        return sb.append("</Types>").toString();
    }
}
