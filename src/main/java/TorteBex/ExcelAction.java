package TorteBex;

public interface ExcelAction {
	String describe();

	void query(Parameters parameters);
}
