package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * An array of values: an array constant {1,2;3,4} or the values of a range.
 */
class RangeValue extends ArrayValue {
    protected int rows;
    protected int columns;
    protected Object[] values;

    protected RangeValue() {
    }

    public RangeValue(int rows, int columns, Object[] values) {
        this.rows = rows;
        this.columns = columns;
        this.values = values;
    }

    @Override
    public int size() {
        return rows * columns;
    }

    /**
     * With skipEmpty, null and ErrorValue.EMPTY entries are left out of a new array that can be
     * shorter than size(). Without it, the backing array itself is returned.
     */
    @Override
    public Object[] getValues(boolean skipEmpty) {
        if (!skipEmpty) {
            return values;
        }
        List<Object> list = new ArrayList<Object>();
        for (Object v : values) {
            if (v != null && v != ErrorValue.EMPTY) {
                list.add(v);
            }
        }
        return list.toArray();
    }
}
