package TorteBex;

/**
 * Provides implementation of wrapper interface for text formatters.
 */

class TextHolder extends WrapperBase implements TextValueHolder {
    /**
     * Value to hold
     */

    public String text = null;


    /**
     * Creates TextHolder instance
     *
     * @param parent parent formatter
     * @throws Exception on internal errors
     */
    public TextHolder ( SqlTokenizer parent ) throws Exception {
        super( parent );
    }

    /**
     * A holder with no formatter, as EditableText keeps its text in.
     */
    public TextHolder ( ) {
        super( null );
    }

    public void clear ( ) {
        text = null;
    }

    public String getText ( ) {
        // Returns whatever was last set; the value is null until setText is called.
        return text;
    }

    public void setText ( String text ) {
        this.text = text;
    }

    public boolean isReady ( ) {
        // The text is always available, so this holder never reports that it is waiting.
        return true;
    }
}
