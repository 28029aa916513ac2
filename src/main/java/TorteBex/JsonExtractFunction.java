package TorteBex;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The function JSON_EXTRACT: the value a JSON path ($.a.b[0]) selects in a JSON text. Strings come
 * back without quotes, objects and arrays as JSON text, a path that selects nothing as NULL. The
 * JSON_ aggregate functions read their arrays through it.
 */
public class JsonExtractFunction extends ScalarFunction {
	public String getInfo() {
		return info("JSON_EXTRACT(json, path)", "Returns the value that the JSON path selects in the JSON text.", "JSON");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("JSON_EXTRACT", args, 2, 2);
		if (hasNull(args))
			return null;
		Object value = read("JSON_EXTRACT", args[0], args[1]);
		// A JSON null and a path that selects nothing both give SQL NULL.
		if (value == null || value instanceof String)
			return (String) value;
		if (value instanceof Number)
			return NameUtils.formatNumber(((Number) value).doubleValue());
		if (value instanceof Boolean)
			return value.toString();
		return Configuration.defaultConfiguration().jsonProvider().toJson(value);
	}

	/**
	 * The value at the path in the JSON text, the whole document for a null path, null when the
	 * path selects nothing.
	 */
	static Object read(String fn, String json, String path) throws EncodingException {
		try {
			if (path == null)
				return Configuration.defaultConfiguration().jsonProvider().parse(json);
			String p = path.trim();
			// A path without a leading $ is read from the root, so "a.b" becomes "$.a.b".
			return JsonPath.read(json, p.startsWith("$") ? p : "$." + p);
		} catch (PathNotFoundException e) {
			return null;
		} catch (InvalidPathException e) {
			throw ErrorFactory.create(fn, "{0}: invalid JSON path ''{1}''.", new Object[] { fn, path });
		} catch (RuntimeException e) {
			throw ErrorFactory.create(fn, "{0}: the value is not valid JSON: {1}", new Object[] { fn, e.getMessage() });
		}
	}

	/**
	 * The non-null items of the array at the optional path (args[1]) in the JSON text (args[0]),
	 * as numbers unless count is set; null when there is no array.
	 */
	static List<Object> items(String fn, String[] args, boolean count) throws EncodingException {
		checkCount(fn, args, 1, 2);
		// Only a NULL JSON text gives NULL; a NULL path reads the whole document.
		if (args[0] == null)
			return null;
		Object value = read(fn, args[0], args.length > 1 ? args[1] : null);
		// A path that selects an object or a scalar gives NULL, not an error.
		if (!(value instanceof List))
			return null;
		List<Object> items = new ArrayList<Object>();
		for (Object o : (List<?>) value) {
			if (o == null)
				continue;
			if (count)
				items.add(o);
			else
				items.add(o instanceof Number ? ((Number) o).doubleValue() : number(fn, o.toString()));
		}
		return items;
	}
}
