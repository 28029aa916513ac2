package TorteBex;

import java.util.List;

/**
 * The SQL scalar function JSON_SUM.
 */
public class JsonSumFunction extends ScalarFunction {
	public String getInfo() {
		return info("JSON_SUM(json [, path])", "Returns the sum of the numbers in the JSON array, or in the array that the optional JSON path selects; NULL items are left out.", "JSON");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		List<Object> items = JsonExtractFunction.items("JSON_SUM", args, false);
		// An empty array or all-null items give NULL rather than 0.
		if (items == null || items.isEmpty())
			return null;
		double r = 0;
		for (Object o : items)
			r += (Double) o;
		return result("JSON_SUM", r);
	}
}
