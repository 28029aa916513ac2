package TorteBex;

/**
 * A value bound to a statement parameter, by the parameter's name (@p1 for the first ?).
 */
public class ParameterBinding {
	public String name;
	public Object value;

	public ParameterBinding(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
