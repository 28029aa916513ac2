/*
 * Keeps a table of distinct strings addressed by position. The table is filled either by addString
 * or by SAX callbacks reading an sst-style stream, and toXml writes it back as XML. The Vector and
 * the map are updated together, so a string's index equals its position in the Vector. During
 * parsing, text from t elements is collected until the enclosing si ends, with text inside rPh
 * left out.
 */
package TorteBex;

import java.util.Vector;

public class SharedStringTable extends XmlHandlerBase implements SharedStringSource {
    private Vector strings = null;
    /**
     * Counts every addString call, duplicates included, whereas strings.size() counts only the
     * stored entries.
     */
    private int stringCount = 0;
    // text collected for the current <si> element
    private String pendingText = "";
    // 1 while inside an <rPh> element, whose <t> text is skipped
    private int phoneticDepth = 0;
    
    // position of each string in strings
    private StringMap<String, Integer> indexByString;
    
    public SharedStringTable() {
        strings = new Vector();
        indexByString = new StringMap<String, Integer>();
    }
    
    public String getString(int index) {
        return (String)strings.get(index);
    }
    
    /**
     * A repeated string returns its existing position. For example, adding "a", "b", "a" returns
     * 0, 1, 0 and stores two entries.
     */
    public int addString(String str) {
        stringCount++;
        if (indexByString.containsKey(str)) {
            return indexByString.get(str);
        } else {
            int position = strings.size();
            indexByString.put(str,position);
            strings.add(str);
            return position;
        }
    }
    
    /**
     * Unlike addString, this does no duplicate check. A repeated parsed string gets a new slot,
     * and the map then points to the later one.
     */
    public void addNormalizedString(String str) {
        str = ExcelFormatUtils.unescapeXml(str);
        int position = strings.size();
        strings.add(str);
        indexByString.put(str,position);
    }    
    
    public String toXml() {
        StringBuffer buf = new StringBuffer();
        buf.append("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"");
        // uniqueCount is the number of stored entries; stringCount is not written.
        buf.append(ExcelFormatUtils.fillTemplate(" uniqueCount=\"{0}\">",Integer.valueOf(strings.size())));
        for (int i=0;i<strings.size();i++) {
            buf.append("<si><t>");
            buf.append(ExcelFormatUtils.escapeXml((String)strings.get(i)));
            buf.append("</t></si>");
        }
        buf.append("</sst>");        
        return buf.toString();
    }
    
    public void clear() {
        strings.clear();
        indexByString.clear();
        stringCount = 0;
        pendingText = "";
    }
    
    //
    // sax stuff
    //
    @Override
    protected void startElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("rPh")) {
            phoneticDepth = 1;
        }
    }

    @Override
    protected void endElement(String uri, String name, String rawName, boolean empty) {
        if (name.equals("si")) {
            // Unescapes the collected text and appends it as a new entry, then clears the buffer
            // for the next si.
            addNormalizedString(pendingText);
            pendingText = "";
        } else if (name.equals("rPh")) {
            phoneticDepth = 0;
        } else if (name.equals("t")) {
            if (phoneticDepth != 1) {
                // Text from several t elements in one si is concatenated into a single entry.
                pendingText += getText();
            }
        }
    }   
  
}
