package TorteBex;

/**
 * Gives the rsb:info description of a formatter or function.
 */
public interface Describable {
	/**
	 * Returns the rsb:info text describing this formatter or function.
	 */
	String getDescription();
}
