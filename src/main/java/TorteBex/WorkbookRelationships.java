package TorteBex;

/**
 * The relationships of a workbook part (xl/_rels/workbook.xml.rels), giving the package path of
 * the part that a relationship id or kind points at.
 */
class WorkbookRelationships extends RelationshipsPart {
    private final String folder;

    /** folder: the workbook part's folder, such as "xl/", that relative targets start from. */
    WorkbookRelationships(String folder) {
        this.folder = folder;
    }

    /**
     * Resolves that id's target against the workbook folder.
     */
    public String resolvePath(String relId) {
        return Workbook.resolve(folder, getTargetById(relId));
    }

    /** The path of the first part of that kind (RelationshipsPart kinds), or "" when there is none. */
    public String resolveKind(int kind) {
        String target = getTarget(kind);
        // An absent kind returns "" as is instead of being resolved against the folder.
        return target.length() == 0 ? "" : Workbook.resolve(folder, target);
    }
}
