package TorteBex;

/**
 * The relationships of a workbook package's workbook part: where each relationship id points.
 */
class SharedStrings {
    private final PackageParts rels = new PackageParts();

    SharedStrings(Object source) {
        rels.load(new ArchiveEntry("xl/_rels/workbook.xml.rels", SheetReaderBase.readPart(source, "xl/_rels/workbook.xml.rels")));
    }

    /** The package path of the part with that relationship id ("xl/worksheets/sheet1.xml"). */
    String resolvePath(String relId) {
        String target = rels.getTargetById(relId);
        return target.startsWith("/") ? target.substring(1) : "xl/" + target;
    }
}
