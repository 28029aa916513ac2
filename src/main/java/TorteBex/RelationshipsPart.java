package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The relationships part of a package part (_rels/*.rels): id, type and target of each link.
 * Kinds: 1 worksheet, 2 styles, 3 shared strings, 4 comments, 5 drawing, 6 VML drawing,
 * 7 printer settings, 8 theme, 9 the main document, 0 any other.
 */
public class RelationshipsPart extends XmlHandlerBase {
    /**
     * Each kind's number is its index here, and the empty entry at 0 is never matched by kindOf.
     */
    private static final String[] KINDS = { "", "/worksheet", "/styles", "/sharedStrings", "/comments", "/drawing",
        "/vmlDrawing", "/printerSettings", "/theme", "/officeDocument" };

    private final List<String[]> links = new ArrayList<String[]>();

    @Override
    protected void startElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("Relationship")) {
            // The markup is kept with its end made self-closing, so a trailing "/>", ">" or " >"
            // all become "/>".
            links.add(new String[] { getAttribute("Id"), getAttribute("Type"), getAttribute("Target"),
                getElementXml().replaceAll("\\s*/?>$", "/>") });
        }
    }

    @Override
    public void load(ArchiveEntry entry) {
        // Links of a previously loaded part are dropped first.
        links.clear();
        super.load(entry);
    }

    public static int kindOf(String type) {
        // The loop runs down to 1 and stops, since the empty suffix of kind 0 would match any
        // type. An unmatched type is kind 0.
        for (int k = KINDS.length - 1; k > 0; k--) {
            if (type.endsWith(KINDS[k])) {
                return k;
            }
        }
        return 0;
    }

    /** The target of the first link of that kind, or "". */
    public String getTarget(int kind) {
        for (String[] l : links) {
            if (kindOf(l[1]) == kind) {
                return l[2];
            }
        }
        return "";
    }

    /** Id, type, target and the markup of each link. */
    public List<String[]> getLinks() {
        // This is the live list, so changes made through it show in getTarget and getTargetById.
        return links;
    }

    /** The target of the link with that id, or "". */
    public String getTargetById(String id) {
        for (String[] l : links) {
            if (l[0].equals(id)) {
                return l[2];
            }
        }
        return "";
    }
}
