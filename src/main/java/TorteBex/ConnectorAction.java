package TorteBex;

/**
 * An action run against the context of one operation; getInfo describes it.
 */
public interface ConnectorAction {
	String getInfo();

	void execute(OperationContext props);
}
