package TorteBex;

/**
 * One row of a script's result: an item of named values.
 */
public class DataRow extends ValueItem {
	/**
	 * A copy of a row that the source's later changes do not reach; with namesOnly the copy has the
	 * names with empty values.
	 */
	public static DataRow copy(DataRow src, boolean namesOnly) {
		DataRow row = new DataRow();
		// A null source gives an empty row.
		if (src == null) {
			return row;
		}
		for (String name : src.getNames()) {
			// namesOnly keeps one entry per name, however many values the source holds.
			int n = namesOnly ? 1 : src.getCount(name);
			for (int i = 0; i < n; i++) {
				// The first value goes under the name, each further one under name + "#", as
				// setValue takes them.
				row.setValue(i == 0 ? name : name + "#", namesOnly ? "" : src.getValue(name, i));
			}
		}
		return row;
	}
}
