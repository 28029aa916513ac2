package TorteBex;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The comments part of a sheet (xl/commentsN.xml) with the VML note shape of each comment, keyed
 * by ExcelFormatUtils.packIntPair(row, column).
 */
public class CommentsPart extends XmlHandlerBase {
    private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    private final List<String> authors = new ArrayList<String>();
    /**
     * Keys sort by row, then column, which fixes the order of toXml and getShapesXml.
     */
    private TreeMap<Long, Entry> entries = new TreeMap<Long, Entry>();
    private Entry current;
    private String pendingText = "";
    private boolean phonetic;

    private static class Entry {
        String authorId = "0";
        String textXml = "";
        String text = "";
        VmlCommentParser.VmlShape shape;
    }

    public CommentsPart(Worksheet sheet) {
    }

    @Override
    public void load(ArchiveEntry part) {
        // Cleared first so loading replaces what was held, note shapes attached earlier included.
        authors.clear();
        entries.clear();
        super.load(part);
    }

    @Override
    protected void startElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("comment")) {
            Anchor a = Anchor.parse(getAttribute("ref"), null);
            // A comment whose shape was attached before it was read keeps that entry and shape.
            current = entries.get(ExcelFormatUtils.packIntPair(a.top, a.left));
            if (current == null) {
                current = new Entry();
                entries.put(ExcelFormatUtils.packIntPair(a.top, a.left), current);
            }
            current.authorId = getAttribute("authorId");
            // Run text collects afresh for each comment.
            pendingText = "";
        } else if (name.equals("rPh")) {
            // Inside phonetic runs, t text is kept out of the comment text.
            phonetic = true;
        }
    }

    @Override
    protected void endElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("author")) {
            authors.add(getText());
        } else if (name.equals("rPh")) {
            phonetic = false;
        } else if (name.equals("t") && current != null && !phonetic) {
            pendingText += getText();
        } else if (name.equals("text") && current != null) {
            // textXml keeps the markup for writing back; text is the unescaped plain text.
            current.textXml = getElementXml();
            current.text = ExcelFormatUtils.unescapeXml(pendingText);
        } else if (name.equals("comment")) {
            current = null;
        }
    }

    private static int row(long key) {
        // Row is the high 32 bits of the key, column the low 32.
        return (int) (key >> 32);
    }

    private static int column(long key) {
        return (int) key;
    }

    /** Attaches the note shape to the comment at key, making the comment if there is none. */
    public void setComment(long key, VmlCommentParser.VmlShape shape) {
        Entry e = entries.get(key);
        if (e == null) {
            e = new Entry();
            entries.put(key, e);
        }
        e.shape = shape;
    }

    public boolean hasComment(long key) {
        return entries.containsKey(key);
    }

    public String getComment(long key) {
        Entry e = entries.get(key);
        return e == null ? "" : e.text;
    }

    public void removeComment(long key) {
        entries.remove(key);
    }

    public int getCount() {
        return entries.size();
    }

    public String getContent() {
        return toXml();
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<comments xmlns=\"").append(NS).append("\"><authors>");
        for (String a : authors) {
            sb.append("<author>").append(a).append("</author>");
        }
        // One empty author is written when there are none, so authorId 0 still names an author.
        if (authors.isEmpty()) {
            sb.append("<author></author>");
        }
        sb.append("</authors><commentList>");
        for (Long k : entries.keySet()) {
            Entry e = entries.get(k);
            // An empty authorId is written as 0, and empty text as an empty run.
            sb.append("<comment ref=\"").append(ExcelFormatUtils.toCellReference(row(k), column(k))).append("\" authorId=\"")
                .append(e.authorId.length() == 0 ? "0" : e.authorId).append("\">")
                .append(e.textXml.length() == 0 ? "<text><t></t></text>" : e.textXml).append("</comment>");
        }
        sb.append("</commentList></comments>");
        return sb.toString();
    }

    /** The VML note shape of each comment (a plain note where the comment had none). */
    public String getShapesXml() {
        StringBuilder sb = new StringBuilder();
        // Shapes are numbered from 1 in key order: ids start at _x0000_s1025 and z-index at 1.
        int n = 1;
        for (Long k : entries.keySet()) {
            Entry e = entries.get(k);
            if (e.shape != null) {
                sb.append(e.shape.toXml());
            } else {
                int r = row(k);
                int c = column(k);
                // The anchor spans columns c + 1 to c + 3 and rows r to r + 4; a comment at row 2,
                // column 1 spans columns 2 to 4, rows 2 to 6.
                sb.append("<v:shape id=\"_x0000_s").append(1024 + n).append("\" type=\"#_x0000_t202\"")
                    .append(" style=\"position:absolute;margin-left:59.25pt;margin-top:1.5pt;width:108pt;height:59.25pt;z-index:")
                    .append(n).append(";visibility:hidden\" fillcolor=\"#ffffe1\" o:insetmode=\"auto\">")
                    .append("<v:fill color2=\"#ffffe1\"/><v:shadow on=\"t\" color=\"black\" obscured=\"t\"/>")
                    .append("<v:path o:connecttype=\"none\"/><v:textbox style=\"mso-direction-alt:auto\"><div style=\"text-align:left\"></div></v:textbox>")
                    .append("<x:ClientData ObjectType=\"Note\"><x:MoveWithCells/><x:SizeWithCells/><x:Anchor>")
                    .append(c + 1).append(", 15, ").append(r).append(", 2, ").append(c + 3).append(", 15, ").append(r + 4).append(", 4</x:Anchor>")
                    .append("<x:AutoFill>False</x:AutoFill><x:Row>").append(r).append("</x:Row><x:Column>").append(c)
                    .append("</x:Column></x:ClientData></v:shape>");
            }
            n++;
        }
        return sb.toString();
    }

    private void shift(boolean rows, int at, int n) {
        // A new map is built because keys cannot be changed while the old map is iterated.
        TreeMap<Long, Entry> moved = new TreeMap<Long, Entry>();
        for (Long k : entries.keySet()) {
            Entry e = entries.get(k);
            int r = row(k);
            int c = column(k);
            int p = rows ? r : c;
            // A negative n drops keys in [at, at - n). Example: at 3, n -2 drops 3 and 4 and moves
            // 5 to 3.
            if (n < 0 && p >= at && p < at - n) {
                continue;
            }
            if (p >= at) {
                if (rows) {
                    r += n;
                } else {
                    c += n;
                }
                // The note shape moves in step with its key.
                if (e.shape != null) {
                    if (rows) {
                        e.shape.shiftRows(at, n);
                    } else {
                        e.shape.shiftColumns(at, n);
                    }
                }
            }
            moved.put(ExcelFormatUtils.packIntPair(r, c), e);
        }
        entries = moved;
    }

    public void insertRows(int at, int n) {
        shift(true, at, n);
    }

    public void removeRows(int at, int n) {
        shift(true, at, -n);
    }

    public void insertColumns(int at, int n) {
        shift(false, at, n);
    }

    public void removeColumns(int at, int n) {
        shift(false, at, -n);
    }
}
