package TorteBex;

import java.util.Vector;

/**
 * The merged ranges of a sheet. The Anchor objects are live: the sheet moves them in place.
 */
public class MergedRangeList {
    private final Worksheet sheet;
    private final Vector<Anchor> ranges = new Vector<Anchor>();

    public MergedRangeList(Worksheet sheet) {
        this.sheet = sheet;
    }

    public int size() {
        return ranges.size();
    }

    public Anchor get(int index) {
        return ranges.get(index);
    }

    public void add(Anchor range) {
        ranges.add(range);
    }

    /**
     * Removes the same object first, even if another Anchor is equal to it. Vector.remove falls
     * back to equals only when no entry is that object.
     */
    public void remove(Anchor range) {
        for (int i = 0; i < ranges.size(); i++) {
            if (ranges.get(i) == range) {
                ranges.remove(i);
                return;
            }
        }
        ranges.remove(range);
    }

    public void clear() {
        ranges.clear();
    }

    private static boolean intersects(Anchor a, Anchor b) {
        // Bounds are inclusive, so rows 2-4 and 4-6 intersect, sharing row 4.
        return a.top <= b.bottom && b.top <= a.bottom && a.left <= b.right && b.left <= a.right;
    }

    /**
     * Inclusive as well, so a range contains itself.
     */
    public static boolean contains(Anchor outer, Anchor inner) {
        return inner.top >= outer.top && inner.bottom <= outer.bottom && inner.left >= outer.left && inner.right <= outer.right;
    }

    /** The merged ranges that lie in or cross the range. */
    public Vector getMergedRangesIn(Anchor range) {
        Vector result = new Vector();
        for (Anchor a : ranges) {
            if (intersects(a, range)) {
                result.add(a);
            }
        }
        return result;
    }

    /** Rectangles that cover the range outside its merged ranges, row by row. */
    public Vector getFillRanges(Anchor range) {
        Vector result = new Vector();
        Vector merged = getMergedRangesIn(range);
        // No merge touches the range, so a copy of the whole range is the only fill.
        if (merged.isEmpty()) {
            result.add(new Anchor(range.top, range.left, range.bottom, range.right));
            return result;
        }
        for (int r = range.top; r <= range.bottom; r++) {
            int c = range.left;
            while (c <= range.right) {
                Anchor hit = null;
                for (Object o : merged) {
                    Anchor m = (Anchor) o;
                    // A cell inside a merge is skipped by jumping past that merge's right edge.
                    if (m.contains(r, c)) {
                        hit = m;
                        break;
                    }
                }
                if (hit != null) {
                    c = hit.right + 1;
                    continue;
                }
                // Grows the run until the next cell lies in a merge or the range ends. For
                // example, row 1, columns 0-5, with a merge over columns 2-3, gives fills 0-1 and
                // 4-5.
                int end = c;
                while (end + 1 <= range.right) {
                    boolean inMerge = false;
                    for (Object o : merged) {
                        inMerge |= ((Anchor) o).contains(r, end + 1);
                    }
                    if (inMerge) {
                        break;
                    }
                    end++;
                }
                result.add(new Anchor(r, c, r, end));
                c = end + 1;
            }
        }
        return result;
    }

    /** The band of whole columns over the sheet's used rows, widened to the merges that cross it. */
    public Vector getColumnFillRanges(Anchor columns) {
        // The max with 0 keeps the bottom row at 0 or more, whatever parse returns.
        Anchor used = Anchor.parse(sheet.getValueDimension(), null);
        return band(new Anchor(0, columns.left, Math.max(used.bottom, 0), columns.right));
    }

    /** The band of whole rows over the sheet's used columns, widened to the merges that cross it. */
    public Vector getRowFillRanges(Anchor rows) {
        Anchor used = Anchor.parse(sheet.getValueDimension(), null);
        return band(new Anchor(rows.top, 0, rows.bottom, Math.max(used.right, 0)));
    }

    /**
     * Widens a in place to cover each merge it crosses, checked in list order, and returns it as
     * the only element.
     */
    private Vector band(Anchor a) {
        for (Anchor m : ranges) {
            if (intersects(m, a)) {
                a.top = Math.min(a.top, m.top);
                a.left = Math.min(a.left, m.left);
                a.bottom = Math.max(a.bottom, m.bottom);
                a.right = Math.max(a.right, m.right);
            }
        }
        Vector result = new Vector();
        result.add(a);
        return result;
    }

    /** True when the range cuts through a merged range. */
    public boolean isMergedPart(Anchor range) {
        for (Anchor m : ranges) {
            // A merge lying wholly inside the range does not count; only a partial overlap does.
            if (intersects(m, range) && !contains(range, m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spans from topLeft's top-left corner to bottomRight's bottom-right corner. It is not checked
     * against existing merges.
     */
    public void merge(Anchor topLeft, Anchor bottomRight) {
        ranges.add(new Anchor(topLeft.top, topLeft.left, bottomRight.bottom, bottomRight.right));
    }

    public void unmerge(Anchor range) {
        // Removes every merge that crosses the range, including ones only partly inside it.
        ranges.removeAll(getMergedRangesIn(range));
    }
}
