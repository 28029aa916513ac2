package TorteBex;

/**
 * A structural change of a sheet that formulas must follow. type: 1 columns deleted, 2 columns
 * inserted, 3 rows inserted, 4 rows deleted (count of them at start).
 */
public class ChangeRecord {
    public final int sheetId;
    public final int type;
    public final int start;
    public final int count;

    public ChangeRecord(int sheetId, int type, int start, int count) {
        this.sheetId = sheetId;
        this.type = type;
        this.start = start;
        this.count = count;
    }

    public boolean affectsRows() {
        return type == 3 || type == 4;
    }

    /** The new position of a row (or column) index, or -1 when it was deleted. */
    public int move(int index) {
        // Inserts move indexes at or after start up by count. Example: start 5, count 2 maps 7 to
        // 9.
        if (type == 2 || type == 3) {
            return index >= start ? index + count : index;
        }
        // Deletes with start 5, count 2 remove 5 and 6 and map 7 to 5.
        if (index >= start + count) {
            return index - count;
        }
        return index >= start ? -1 : index;
    }
}
