package TorteBex;

import java.util.List;

/**
 * The SQL scalar function JSON_MAX.
 */
public class JsonMaxFunction extends ScalarFunction {
	public String getInfo() {
		return info("JSON_MAX(json [, path])", "Returns the greatest of the numbers in the JSON array, or in the array that the optional JSON path selects; NULL items are left out.", "JSON");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		List<Object> items = JsonExtractFunction.items("JSON_MAX", args, false);
		if (items == null || items.isEmpty())
			return null;
		// The list is non-empty here, so the first item always replaces negative infinity.
		double r = Double.NEGATIVE_INFINITY;
		for (Object o : items)
			r = Math.max(r, (Double) o);
		return result("JSON_MAX", r);
	}
}
