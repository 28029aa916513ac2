/*
 * Named, tagged text whose content lives in a ByteAccumulator set to UTF8, so text can be appended
 * and read back whole or as a byte range. The no-argument constructor sets name, text and tag to
 * empty strings.
 */
package TorteBex;

public class Utf8TextBuffer extends DataItem
{
    private String name;
    private ByteAccumulator buffer = new ByteAccumulator();
    private String tag;
    
    public Utf8TextBuffer() {
        this("", "", "");
    }
    
    public Utf8TextBuffer(final String name, final String text) {
        this(name, text, "");
    }
    
    public Utf8TextBuffer(final String name, final String text, final String tag) {
        this.name = name;
        this.buffer.setEncoding("UTF8");
        this.buffer.append(text);
        this.tag = tag;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getText() {
        return this.buffer.getString();
    }
    
    /**
     * Turns offset and count into start and end positions: offset 4 with count 3 asks the
     * accumulator for positions 4 to 7.
     */
    public byte[] getBytes(final int offset, final int count) {
        return this.buffer.getBytes(offset, offset + count);
    }
    
    public int getLength() {
        return this.buffer.length();
    }
    
    public String getTag() {
        return this.tag;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void appendText(final String text) {
        this.buffer.append(text);
    }
    
    public void setTag(final String tag) {
        this.tag = tag;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
