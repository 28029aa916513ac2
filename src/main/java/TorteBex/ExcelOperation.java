package TorteBex;

public interface ExcelOperation {
	String getInfo();

	void append(Parameters parameters);
}
