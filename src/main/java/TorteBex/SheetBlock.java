package TorteBex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sparse two-dimensional store of objects, keyed by 0-based row and column and kept row by row.
 * A scan (beginScan/next) tolerates changes to the store while it runs.
 */
public class SheetBlock {
    private TreeMap<Long, Object> cells = new TreeMap<Long, Object>();
    /**
     * The sheet maximum until setRowCount lowers it and drops the entries beyond.
     */
    private int rowCount = Anchor.MAX_ROW;
    private int columnCount = Anchor.MAX_COLUMN;
    private Anchor scan;
    private long scanKey;

    private static long key(int row, int col) {
        // Row in the high 32 bits, column in the low 32 bits, so keys sort by row, then column;
        // e.g. row 2, column 3 gives 0x0000000200000003.
        return ((long) row << 32) | (col & 0xFFFFFFFFL);
    }

    private static int rowOf(long key) {
        // The arithmetic shift gives back the row with its sign.
        return (int) (key >> 32);
    }

    private static int colOf(long key) {
        // The cast keeps the low 32 bits, which hold the column.
        return (int) key;
    }

    public Object get(int row, int col) {
        return cells.get(key(row, col));
    }

    /** Stores the value; null removes the entry. */
    public void set(int row, int col, Object value) {
        if (value == null) {
            cells.remove(key(row, col));
        } else {
            cells.put(key(row, col), value);
        }
    }

    public Object getValue(int row, int col) {
        return get(row, col);
    }

    public void setValue(int row, int col, Object value) {
        set(row, col, value);
    }

    /** Sets every cell of the rectangle to the value (null clears it). */
    public void fill(int top, int left, int rows, int cols, Object value) {
        if (value == null) {
            // Clearing visits only the keys of the rectangle's rows, using the row order of the
            // keys.
            Iterator<Long> it = cells.subMap(key(top, 0), key(top + rows, 0)).keySet().iterator();
            while (it.hasNext()) {
                int c = colOf(it.next());
                if (c >= left && c < left + cols) {
                    it.remove();
                }
            }
            return;
        }
        // A value is set cell by cell, rows times cols entries; e.g. 3 rows by 4 columns gives 12.
        for (int r = top; r < top + rows; r++) {
            for (int c = left; c < left + cols; c++) {
                set(r, c, value);
            }
        }
    }

    public void fillRange(int top, int left, int rows, int cols, Object value) {
        fill(top, left, rows, cols, value);
    }

    /** Stores a value (such as a block of cells) under its top-left corner. */
    public void storeCells(int row, int col, Object value) {
        set(row, col, value);
    }

    /** The next entry of a full scan (see restartScan). */
    public boolean tryGetValues(int[] rows, int[] cols, Object[] values) {
        return next(rows, cols, values);
    }

    /** Starts a full scan again; the entries stay. */
    public void restartScan() {
        beginFullScan();
    }

    public void beginScan(Anchor rect) {
        scan = rect;
        // MIN_VALUE marks a scan that has not returned an entry yet.
        scanKey = Long.MIN_VALUE;
    }

    public void beginFullScan() {
        beginScan(null);
    }

    /** The next entry of the scan, row by row; false at the end. */
    public boolean next(int[] row, int[] col, Object[] value) {
        Long k;
        if (scanKey == Long.MIN_VALUE) {
            // A full scan starts at the first key; a rectangle scan starts at its top-left corner,
            // with negative bounds clamped to 0.
            k = scan == null ? (cells.isEmpty() ? null : cells.firstKey()) : cells.ceilingKey(key(Math.max(scan.top, 0), Math.max(scan.left, 0)));
        } else {
            // The scan resumes after the last key it returned, so entries added or removed
            // meanwhile do not break it.
            k = cells.higherKey(scanKey);
        }
        while (k != null && scan != null) {
            int r = rowOf(k);
            int c = colOf(k);
            // Keys are ordered by row, so a row past the bottom ends the scan.
            if (r > scan.bottom) {
                k = null;
            } else if (c < scan.left) {
                // Left of the rectangle: jump to its left edge in this row.
                k = cells.ceilingKey(key(r, scan.left));
            } else if (c > scan.right) {
                // Right of the rectangle: jump to its left edge in the next row.
                k = cells.ceilingKey(key(r + 1, Math.max(scan.left, 0)));
            } else {
                break;
            }
        }
        if (k == null) {
            return false;
        }
        scanKey = k;
        row[0] = rowOf(k);
        col[0] = colOf(k);
        value[0] = cells.get(k);
        return true;
    }

    public boolean hasRow(int row) {
        // Row r owns the keys from key(r, 0) up to key(r + 1, 0), exclusive.
        return !cells.subMap(key(row, 0), key(row + 1, 0)).isEmpty();
    }

    /** The extent of the entries as "A1:C10" ("A1" when empty). */
    public String getDimension() {
        if (cells.isEmpty()) {
            return "A1";
        }
        int minCol = Integer.MAX_VALUE;
        int maxCol = -1;
        for (Long k : cells.keySet()) {
            minCol = Math.min(minCol, colOf(k));
            maxCol = Math.max(maxCol, colOf(k));
        }
        // Rows come from the first and last keys, which are ordered by row; columns need the full
        // pass above.
        Anchor a = new Anchor(rowOf(cells.firstKey()), minCol, rowOf(cells.lastKey()), maxCol);
        return a.toReference();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setRowCount(int count) {
        rowCount = count;
        // Rows up to and including count stay; e.g. count 10 keeps rows 0..10.
        cells.tailMap(key(count + 1, 0)).clear();
    }

    public void setColumnCount(int count) {
        columnCount = count;
        // Only columns above count are dropped; column count itself stays.
        cells.keySet().removeIf(k -> colOf(k) > count);
    }

    private void move(int at, int n, boolean rows) {
        List<Map.Entry<Long, Object>> moved = new ArrayList<Map.Entry<Long, Object>>();
        Iterator<Map.Entry<Long, Object>> it = cells.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Object> e = it.next();
            int p = rows ? rowOf(e.getKey()) : colOf(e.getKey());
            // Every entry at or after at on the moving axis is taken out, then put back shifted.
            if (p >= at) {
                // copied before the removal: a TreeMap entry may take its successor's contents when removed
                moved.add(new java.util.AbstractMap.SimpleEntry<Long, Object>(e));
                it.remove();
            }
        }
        for (Map.Entry<Long, Object> e : moved) {
            int r = rowOf(e.getKey());
            int c = colOf(e.getKey());
            if (rows) {
                r += n;
            } else {
                c += n;
            }
            // Entries shifted past rowCount or columnCount are dropped.
            if (r <= rowCount && c <= columnCount) {
                cells.put(key(r, c), e.getValue());
            }
        }
    }

    /** Moves the entries at or below row at down by n. */
    public void insertRows(int at, int n) {
        move(at, n, true);
    }

    public void insertColumns(int at, int n) {
        // The same as insertRows, on columns; entries pushed past columnCount are dropped.
        move(at, n, false);
    }

    /** Drops rows at..at+n-1 and moves the later ones up. */
    public void removeRows(int at, int n) {
        // Cleared first, because rows that no moved row lands on would otherwise keep their old
        // cells.
        cells.subMap(key(at, 0), key(at + n, 0)).clear();
        move(at + n, -n, true);
    }

    public void removeColumns(int at, int n) {
        // removeIf looks at every key, because a band of columns is not contiguous among
        // row-ordered keys.
        cells.keySet().removeIf(k -> colOf(k) >= at && colOf(k) < at + n);
        move(at + n, -n, false);
    }
}
