package TorteBex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which formula cells read which cell areas.
 */
public class DependencyGraph {
    /**
     * Each area is {sheetId, firstRow, firstCol, lastRow, lastCol}, with inclusive bounds.
     * Example: {1, 2, 0, 5, 3} covers rows 2..5, columns 0..3 of sheet 1.
     */
    private final Map<SheetEngine.Cell, List<int[]>> areas = new LinkedHashMap<SheetEngine.Cell, List<int[]>>();

    /** The cell reads rows firstRow..lastRow, columns firstCol..lastCol of the sheet. */
    public void register(SheetEngine.Cell dependent, int sheetId, int firstRow, int firstCol, int lastRow, int lastCol) {
        List<int[]> list = areas.get(dependent);
        if (list == null) {
            list = new ArrayList<int[]>();
            areas.put(dependent, list);
        }
        // Areas are appended, never merged, so registering one area twice keeps both.
        list.add(new int[] { sheetId, firstRow, firstCol, lastRow, lastCol });
    }

    public void unregister(SheetEngine.Cell dependent) {
        areas.remove(dependent);
    }

    /** The cells reading that cell, or null. */
    public List getDependents(int sheetId, int row, int col) {
        // Scans every registered area. The break lists a cell once even when several of its areas
        // cover the target. Gives null rather than an empty list when none matches.
        List<SheetEngine.Cell> result = null;
        for (Map.Entry<SheetEngine.Cell, List<int[]>> e : areas.entrySet()) {
            for (int[] a : e.getValue()) {
                if (a[0] == sheetId && row >= a[1] && row <= a[3] && col >= a[2] && col <= a[4]) {
                    if (result == null) {
                        result = new ArrayList<SheetEngine.Cell>();
                    }
                    result.add(e.getKey());
                    break;
                }
            }
        }
        return result;
    }

    public Collection getAllCells() {
        return new ArrayList<SheetEngine.Cell>(areas.keySet());
    }
}
