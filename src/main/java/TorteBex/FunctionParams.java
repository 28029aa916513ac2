package TorteBex;

import java.util.LinkedHashMap;

/**
 * The parameters of a request, each name with its values in the order given.
 */
public class FunctionParams {
	private final LinkedHashMap<String, String[]> params = new LinkedHashMap<String, String[]>();

	public void put(String name, String... values) {
		// A repeated name replaces the earlier values but keeps its first position in the order.
		params.put(name, values);
	}

	public String[] getNames() {
		return params.keySet().toArray(new String[0]);
	}

	public String[] getValues(String name) {
		String[] values = params.get(name);
		// An unknown name gives an empty array, never null.
		return (values == null) ? new String[0] : values;
	}
}
