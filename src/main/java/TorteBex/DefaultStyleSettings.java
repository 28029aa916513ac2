package TorteBex;

/**
 * The formatting of a cell range: a copy of its style that is applied back to the range on change.
 */
public class DefaultStyleSettings {
    private final Style style;
    private final CommentWriter sheet;
    private final Anchor range;

    public DefaultStyleSettings() {
        this(new Style(), null, null);
    }

    public DefaultStyleSettings(Style style, CommentWriter sheet, Anchor range) {
        this.style = style;
        this.sheet = sheet;
        this.range = range;
    }

    public Style getStyle() {
        return style;
    }

    /** Applies the style to the range it came from. */
    public void apply() {
        if (sheet != null && range != null) {
            sheet.setStyle(range, style);
        }
    }
}
