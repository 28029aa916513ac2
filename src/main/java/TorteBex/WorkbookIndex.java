package TorteBex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sheets of a workbook package (xl/workbook.xml): the relationship id of each sheet name.
 */
class WorkbookIndex {
    private final Map<String, String> ids = new LinkedHashMap<String, String>();

    WorkbookIndex(Object source) {
        byte[] data = SheetReaderBase.readPart(source, "xl/workbook.xml");
        if (data != null) {
            new XmlHandlerBase() {
                @Override
                protected void startElement(String uri, String name, String raw, boolean empty) {
                    if (name.equals("sheet")) {
                        ids.put(ExcelFormatUtils.unescapeXml(getAttribute("name")), getAttribute("r:id"));
                    }
                }
            }.parse(data);
        }
    }

    /** The relationship id of the sheet of that name (without regard to case), or "". */
    String findSheetId(String sheetName) {
        for (Map.Entry<String, String> e : ids.entrySet()) {
            if (e.getKey().equalsIgnoreCase(sheetName)) {
                return e.getValue();
            }
        }
        return "";
    }
}
