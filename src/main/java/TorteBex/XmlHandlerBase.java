package TorteBex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lenient event parser for the XML parts of a workbook package. It calls startElement and
 * endElement for each element; attribute values and text stay as written (entity-escaped), and the
 * raw markup of the element being closed is available, so parts can be written back unchanged.
 * An end tag closes any elements left open inside it (VML's unclosed br).
 */
public abstract class XmlHandlerBase {
    /**
     * Kept whole, because getElementXml cuts markup out of it by offset.
     */
    private String source = "";
    private final List<Element> stack = new ArrayList<Element>();
    private Element current;
    private Element closed;
    private boolean inEnd;
    /**
     * When false, getElementXml always returns "".
     */
    private boolean isolate = true;
    /** When true, handlers get the element name as written ("x:Row"), else without its prefix. */
    protected boolean qualifiedNames = false;

    private static class Element {
        String qname;
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        /**
         * The offset of '<'; tagEnd is just past the start tag; end is just past the end tag, and
         * 0 means not set yet.
         */
        int start;
        int tagEnd;
        int end;
        boolean empty;
        StringBuilder text = new StringBuilder();
    }

    protected void startElement(String uri, String name, String rawName, boolean empty) {
    }

    protected void endElement(String uri, String name, String rawName, boolean empty) {
    }

    /** Parses a part (UTF-8 bytes). */
    public void parse(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        if (s.startsWith("\uFEFF")) {
            s = s.substring(1);
        }
        parse(s);
    }

    public void load(ArchiveEntry entry) {
        if (entry != null && entry.data != null) {
            parse(entry.data);
        }
    }

    public void parse(String xml) {
        source = xml;
        // Leftover elements can only come from a handler that threw during an earlier parse.
        stack.clear();
        int pos = 0;
        int len = xml.length();
        while (pos < len) {
            int lt = xml.indexOf('<', pos);
            if (lt < 0) {
                appendText(xml.substring(pos));
                break;
            }
            if (lt > pos) {
                appendText(xml.substring(pos, lt));
            }
            if (xml.startsWith("<!--", lt)) {
                pos = skipPast(xml, lt, "-->");
            } else if (xml.startsWith("<![CDATA[", lt)) {
                int e = xml.indexOf("]]>", lt);
                e = e < 0 ? len : e;
                // CDATA content is escaped, so element text stays in the same escaped form as
                // ordinary text; an unterminated section runs to the end of input.
                appendText(ExcelFormatUtils.escapeXml(xml.substring(lt + 9, e)));
                pos = Math.min(len, e + 3);
            } else if (xml.startsWith("<?", lt)) {
                pos = skipPast(xml, lt, "?>");
            } else if (xml.startsWith("<!", lt)) {
                pos = skipPast(xml, lt, ">");
            } else if (xml.startsWith("</", lt)) {
                int gt = xml.indexOf('>', lt);
                gt = gt < 0 ? len - 1 : gt;
                closeElement(xml.substring(lt + 2, gt).trim(), gt + 1);
                pos = gt + 1;
            } else {
                pos = openElement(xml, lt);
            }
        }
        // Elements still open at the end close with their end at the input length.
        while (!stack.isEmpty()) {
            closeTop(len);
        }
    }

    private static int skipPast(String xml, int from, String end) {
        int e = xml.indexOf(end, from);
        // An unterminated comment, declaration or instruction skips the rest of the input.
        return e < 0 ? xml.length() : e + end.length();
    }

    private void appendText(String text) {
        // Text before the root or after it is dropped.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).text.append(text);
        }
    }

    private int openElement(String xml, int lt) {
        Element el = new Element();
        el.start = lt;
        int p = lt + 1;
        int len = xml.length();
        while (p < len && !Character.isWhitespace(xml.charAt(p)) && xml.charAt(p) != '>' && xml.charAt(p) != '/') {
            p++;
        }
        el.qname = xml.substring(lt + 1, p);
        while (p < len) {
            char c = xml.charAt(p);
            if (c == '>') {
                p++;
                break;
            }
            // Only "/>" marks an empty element; a lone '/' inside the tag is skipped like
            // whitespace.
            if (c == '/' && p + 1 < len && xml.charAt(p + 1) == '>') {
                el.empty = true;
                p += 2;
                break;
            }
            if (Character.isWhitespace(c) || c == '/') {
                p++;
                continue;
            }
            int ns = p;
            while (p < len && xml.charAt(p) != '=' && !Character.isWhitespace(xml.charAt(p)) && xml.charAt(p) != '>' && xml.charAt(p) != '/') {
                p++;
            }
            String an = xml.substring(ns, p);
            while (p < len && Character.isWhitespace(xml.charAt(p))) {
                p++;
            }
            // An attribute written without '=' gets "".
            String value = "";
            if (p < len && xml.charAt(p) == '=') {
                p++;
                while (p < len && Character.isWhitespace(xml.charAt(p))) {
                    p++;
                }
                if (p < len && (xml.charAt(p) == '"' || xml.charAt(p) == '\'')) {
                    char q = xml.charAt(p);
                    int e = xml.indexOf(q, p + 1);
                    // An unclosed quote takes the rest of the input as the value.
                    e = e < 0 ? len : e;
                    value = xml.substring(p + 1, e);
                    p = Math.min(len, e + 1);
                } else {
                    int vs = p;
                    while (p < len && !Character.isWhitespace(xml.charAt(p)) && xml.charAt(p) != '>') {
                        p++;
                    }
                    value = xml.substring(vs, p);
                }
            }
            // A repeated attribute keeps its first position and takes its last value.
            el.attributes.put(an, value);
        }
        el.tagEnd = p;
        stack.add(el);
        current = el;
        inEnd = false;
        // Start and end events both fire for "<a/>", the end right after the start.
        startElement("", localName(el.qname), el.qname, el.empty);
        if (el.empty) {
            el.end = p;
            closeTop(p);
        }
        return p;
    }

    private void closeElement(String qname, int end) {
        int i = stack.size() - 1;
        // End tags match by name as written, prefix included, from the innermost element out.
        while (i >= 0 && !stack.get(i).qname.equals(qname)) {
            i--;
        }
        if (i < 0) {
            // An end tag with no matching open element is ignored.
            return;
        }
        while (stack.size() > i + 1) {
            Element open = stack.get(stack.size() - 1);
            // These close at their own tagEnd, so for "<p><br>x</p>" the br's markup is "<br>",
            // but "x" was collected as br's text.
            closeTop(open.tagEnd);
        }
        closeTop(end);
    }

    private void closeTop(int end) {
        Element el = stack.remove(stack.size() - 1);
        if (el.end == 0) {
            el.end = end;
        }
        // These let getAttribute, getText and getElementXml see this element during endElement.
        current = el;
        closed = el;
        inEnd = true;
        endElement("", localName(el.qname), el.qname, el.empty);
        inEnd = false;
        current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private String localName(String qname) {
        if (qualifiedNames) {
            return qname;
        }
        int colon = qname.indexOf(':');
        // "x:Row" gives "Row"; the name is cut at the first colon.
        return colon < 0 ? qname : qname.substring(colon + 1);
    }

    /** An attribute of the element being started or ended, as written; "" when absent. */
    public String getAttribute(String name) {
        // Outside any handler this is the innermost open element.
        Element el = inEnd ? closed : current;
        if (el == null) {
            return "";
        }
        String v = el.attributes.get(name);
        return v == null ? "" : v;
    }

    /** The text of the element just closed, as written. */
    protected String getText() {
        // Only text written directly in the element, with its children's text left out.
        return closed == null ? "" : closed.text.toString();
    }

    /** In startElement the start tag, in endElement the whole markup of the element. */
    public String getElementXml() {
        if (!isolate) {
            return "";
        }
        Element el = inEnd ? closed : current;
        if (el == null) {
            return "";
        }
        if (!inEnd) {
            return source.substring(el.start, el.tagEnd);
        }
        String xml = source.substring(el.start, el.end);
        // For a self-closing tag, whitespace before "/>" is dropped: "<a x='1' />" gives "<a
        // x='1'/>".
        return el.empty ? xml.replaceAll("\\s+/>$", "/>") : xml;
    }

    public void setIsolateElements(boolean value) {
        isolate = value;
    }

    /** How many elements enclose the element being started or ended (0 for the root). */
    protected int getDepth() {
        // The element is on the stack while it starts but already removed when it ends, so the
        // root gives 0 both times.
        return inEnd ? stack.size() : stack.size() - 1;
    }

    /** Capture is kept by offsets, so nothing needs resetting. */
    public void stopIsolation() {
    }
}
