/*
 * Sets the default of the context variable "_input" to "*", copies the call's named parameters
 * into it, and returns it.
 */
package TorteBex;

class FunctionEvaluatorImpl implements FunctionEvaluator {
	public ScriptVariable evaluate(EvaluationContext context, FunctionParams params) throws EncodingException {
		ScriptVariable table = context.resolve("_input");
		table.setDefault("*");

		String[] names = params.getNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name == null)
				continue;

			String[] values = params.getValues(name);

			if (values.length == 0) {
				table.put(name, "");
			} 
			else {
				// The first value goes under the name and later ones under name + "#": values a,
				// b, c give put(x, a), put(x#, b), put(x#, c).
				for (int j = 0; j < values.length; j++)
					if (j == 0)
						table.put(name, values[j]);
					else
						table.put(name + "#", values[j]);
			}

		}

		return table;
	}
}
