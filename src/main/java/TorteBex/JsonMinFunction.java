package TorteBex;

import java.util.List;

/**
 * The SQL scalar function JSON_MIN.
 */
public class JsonMinFunction extends ScalarFunction {
	public String getInfo() {
		return info("JSON_MIN(json [, path])", "Returns the least of the numbers in the JSON array, or in the array that the optional JSON path selects; NULL items are left out.", "JSON");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		List<Object> items = JsonExtractFunction.items("JSON_MIN", args, false);
		if (items == null || items.isEmpty())
			return null;
		// The list is non-empty here, so the first item always replaces positive infinity.
		double r = Double.POSITIVE_INFINITY;
		for (Object o : items)
			r = Math.min(r, (Double) o);
		return result("JSON_MIN", r);
	}
}
