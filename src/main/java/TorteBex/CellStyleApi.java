package TorteBex;

/** The callbacks through which StyleCore reports to its owner (CellStyle). */
public interface CellStyleApi {
	void onMessage(int code, String message);

	void onEvent(String name, String value, String[] args);
}
