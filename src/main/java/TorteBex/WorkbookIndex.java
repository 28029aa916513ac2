package TorteBex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sheet list of a workbook part (xl/workbook.xml): the relationship id of each sheet by name.
 */
class WorkbookIndex extends XmlHandlerBase {
    /**
     * Insertion order is kept, so findSheetId scans sheets in document order and returns the first
     * name that matches.
     */
    private final Map<String, String> sheetIds = new LinkedHashMap<String, String>();

    @Override
    protected void startElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("sheet")) {
            // A repeated exact name replaces the earlier r:id.
            sheetIds.put(ExcelFormatUtils.unescapeXml(getAttribute("name")), getAttribute("r:id"));
        }
    }

    /** The r:id of the sheet of that name (case-insensitive, as Excel names sheets), or null. */
    public String findSheetId(String sheetName) {
        for (Map.Entry<String, String> e : sheetIds.entrySet()) {
            if (e.getKey().equalsIgnoreCase(sheetName)) {
                return e.getValue();
            }
        }
        return null;
    }
}
