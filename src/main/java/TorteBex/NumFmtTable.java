package TorteBex;

import java.util.Vector;

/**
 * The custom number formats of the styles part.
 */
public class NumFmtTable {
    private final Vector<NumFmt> items = new Vector<NumFmt>();

    public void add(NumFmt f) {
        items.add(f);
    }

    public void clear() {
        items.clear();
    }

    public int count() {
        return items.size();
    }

    /** The code of a custom or built-in format id, or null. */
    public String getFormatCode(String id) {
        for (NumFmt f : items) {
            if (f.id.equals(id)) {
                return f.formatCode;
            }
        }
        // A custom entry takes precedence over a built-in format with the same id.
        return StyleSheet.getFormatCode(id);
    }

    /** The id of the format code, adding a custom entry when it is neither built in nor known. */
    public String getOrAdd(NumFmt f) {
        String builtin = StyleSheet.getFormatId(f.formatCode);
        if (builtin != null) {
            return builtin;
        }
        // New ids are one past the largest numeric id seen and never below 164, e.g. with 164 and
        // 170 present the next is 171.
        int max = 163;
        for (NumFmt n : items) {
            // A code already listed reuses its id, so no duplicate entry is added.
            if (n.formatCode.equals(f.formatCode)) {
                return n.id;
            }
            try {
                max = Math.max(max, Integer.parseInt(n.id));
            } catch (NumberFormatException e) {
                // an id that is no number takes no part in numbering
            }
        }
        NumFmt added = new NumFmt(String.valueOf(max + 1), f.formatCode);
        items.add(added);
        return added.id;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        for (NumFmt f : items) {
            sb.append("<numFmt numFmtId=\"").append(f.id).append("\" formatCode=\"").append(f.formatCode).append("\"/>");
        }
        return sb.toString();
    }
}
