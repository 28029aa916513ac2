package TorteBex;

/**
 * Text holder with a dirty flag that only the caller sets; changing the text does not set it.
 */
public class EditableText implements Cloneable {
    private TextHolder buffer = new TextHolder();
    private boolean dirty;

    
    public EditableText() {
        reset();
    }

    /**
     * Reset this object: clears the internal text and resets
     * the internal dirty flag.
     */
    public void reset() {
        dirty = false;
        buffer.clear();
    }
    
    public String getText() {
        return buffer.getText();
    }

    public void setText(String str) {
        buffer.setText(str);
    }

    /**
     * Returns the dirty flag.
     * @return the flag last set with setDirty, false after reset
     */
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Method for marking this object as dirty.
     */
    public void setDirty(boolean flag) {
        dirty = flag;        
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own holder, so setting its text leaves this one's alone.
        EditableText copy = (EditableText) super.clone();
        copy.buffer = new TextHolder();
        copy.buffer.setText(buffer.getText());
        return copy;
    }
    
}
