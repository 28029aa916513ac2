package TorteBex;

import java.util.List;

/**
 * The SQL scalar function JSON_COUNT.
 */
public class JsonCountFunction extends ScalarFunction {
	public String getInfo() {
		return info("JSON_COUNT(json [, path])", "Returns the number of non-NULL items in the JSON array, or in the array that the optional JSON path selects.", "JSON");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		List<Object> items = JsonExtractFunction.items("JSON_COUNT", args, true);
		// Counts every non-null item, numeric or not. An empty array gives "0", not NULL.
		return (items == null) ? null : "" + items.size();
	}
}
